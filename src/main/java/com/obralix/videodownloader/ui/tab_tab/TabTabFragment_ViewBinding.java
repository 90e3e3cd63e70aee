/*
 * Butter Knife binding for TabTabFragment: the constructor looks up the drawer and the frame
 * container in the inflated layout and stores them in the fragment. unbind nulls both fields and
 * throws if the binding was already cleared.
 */
package com.obralix.videodownloader.ui.tab_tab;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.videodownloader.pro.R;

public class TabTabFragment_ViewBinding implements Unbinder {
	private TabTabFragment target;

	public TabTabFragment_ViewBinding( TabTabFragment target, View source ) {
		this.target = target;

		target.drawer = Utils.findRequiredViewAsType( source, R.id.drawer_layout, "field 'drawer'", DrawerLayout.class );
		target.frameContainer = Utils.findRequiredViewAsType( source, R.id.frameContainer, "field 'frameContainer'", FrameLayout.class );
	}

	@Override
	public void unbind() {
		TabTabFragment target = this.target;
		if ( target == null ) throw new IllegalStateException( "Bindings already cleared." );
		this.target = null;

		target.drawer = null;
		target.frameContainer = null;
	}
}
