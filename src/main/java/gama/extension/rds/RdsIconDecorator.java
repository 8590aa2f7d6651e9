/*
 * A lightweight label decorator that puts one image from this bundle's icons folder in place of an
 * element's own icon. The image descriptor is built once per decorator instance and reused for
 * every element.
 */
package gama.extension.rds;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationContext;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.IDecorationContext;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.osgi.framework.FrameworkUtil;

/**
 * Replaces the icon of decorated elements with the RDS icon.
 */
public final class RdsIconDecorator implements ILightweightLabelDecorator {

	/**
	 * The descriptor is resolved from the bundle that holds this class when the decorator is
	 * constructed, not on each decorate call.
	 */
	private final ImageDescriptor icon =
			ImageDescriptor.createFromURL(FrameworkUtil.getBundle(RdsIconDecorator.class).getEntry("icons/rds.svg"));

	@Override
	public void decorate(final Object element, final IDecoration decoration) {
		final IDecorationContext decorationContext = decoration.getDecorationContext();
		if (decorationContext instanceof DecorationContext context) {
			// Replacement overlays take effect only when the context enables them, so the property
			// is set before the overlay is added; contexts of any other type get no decoration.
			context.putProperty(IDecoration.ENABLE_REPLACE, Boolean.TRUE);
			decoration.addOverlay(icon, IDecoration.REPLACE);
		}
	}

	@Override
	public void addListener(final ILabelProviderListener listener) {}

	@Override
	public void removeListener(final ILabelProviderListener listener) {}

	@Override
	public boolean isLabelProperty(final Object element, final String property) {
		// Returning false means no property change asks for a new decoration, and the empty
		// listener methods keep nothing to notify.
		return false;
	}

	@Override
	public void dispose() {}

}
