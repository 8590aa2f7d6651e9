package gama.extension.rds;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationContext;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.IDecorationContext;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

class RdsIconDecoratorTest {

	@TempDir
	static Path storage;

	static Framework framework;

	static Bundle bundle;

	@BeforeAll
	static void startFramework() throws Exception {
		// The decorator finds its icon through its bundle, so Equinox must load it; jface comes from
		// the class path so that the decorator and the test share its types.
		framework = ServiceLoader.load(FrameworkFactory.class).findFirst().orElseThrow().newFramework(Map.of(
				Constants.FRAMEWORK_STORAGE, storage.toString(),
				Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT,
				Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, "org.eclipse.jface.resource,org.eclipse.jface.viewers"));
		framework.start();
		bundle = framework.getBundleContext().installBundle("reference:" + Path.of("target/classes").toUri());
	}

	@AfterAll
	static void stopFramework() throws Exception {
		framework.stop();
		framework.waitForStop(10_000);
	}

	/** Returns the overlays the decorator adds in the given context. */
	private static List<List<Object>> overlays(final IDecorationContext context) throws Exception {
		final List<List<Object>> overlays = new ArrayList<>();
		final IDecoration decoration = (IDecoration) Proxy.newProxyInstance(IDecoration.class.getClassLoader(),
				new Class<?>[] { IDecoration.class }, (proxy, method, args) -> {
					if ("addOverlay".equals(method.getName())) overlays.add(List.of(args));
					return "getDecorationContext".equals(method.getName()) ? context : null;
				});
		// Not the class path's copy, which has no bundle to find its icon in.
		final ILightweightLabelDecorator decorator = (ILightweightLabelDecorator) bundle
				.loadClass(RdsIconDecorator.class.getName()).getConstructor().newInstance();
		decorator.decorate(new Object(), decoration);
		return overlays;
	}

	@Test
	void replacesIconInDecorationContext() throws Exception {
		final DecorationContext context = new DecorationContext();
		final ImageDescriptor icon = ImageDescriptor.createFromURL(bundle.getEntry("icons/rds.svg"));
		assertEquals(List.of(List.of(icon, IDecoration.REPLACE)), overlays(context));
		// JFace honours a REPLACE overlay only if the context enables it.
		assertEquals(Boolean.TRUE, context.getProperty(IDecoration.ENABLE_REPLACE));
	}

	@Test
	void addsNothingInOtherContext() throws Exception {
		// Such a context cannot hold ENABLE_REPLACE, so the decorator must leave it alone.
		assertEquals(List.of(), overlays(new IDecorationContext() {
			@Override
			public Object getProperty(final String property) {
				return null;
			}

			@Override
			public String[] getProperties() {
				return new String[0];
			}
		}));
	}
}
