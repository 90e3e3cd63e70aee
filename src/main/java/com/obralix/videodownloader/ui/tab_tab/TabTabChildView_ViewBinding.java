/*
 * Butter Knife binding for TabTabChildView: the constructor looks up each view by id in the source
 * layout, casts it where a type is needed and stores it in the target's fields. Six clickable
 * views also get a debouncing click listener that forwards to target.onClick. unbind clears the
 * target's fields, detaches those listeners and drops the binding's own references. A second
 * unbind throws.
 */
package com.obralix.videodownloader.ui.tab_tab;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionButton;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.custom_view.InstantAutoComplete;

/**
 * Keeps its own references to the six clickable views, because unbind nulls the target's fields
 * first and still needs these views to detach their listeners.
 */
public class TabTabChildView_ViewBinding implements Unbinder {
	private TabTabChildView target;
	private View tvNumber;
	private View imgCancel;
	private View imgRefresh;
	private View imgMore;
	private View fabDownload;
	private View btnHowTo;

	public TabTabChildView_ViewBinding( TabTabChildView target, View source ) {
		this.target = target;

		View view;
		// The description string is used in the error raised when the id is missing from the
		// layout or the view has the wrong type.
		view = Utils.findRequiredView( source, R.id.tvNumber, "field 'tvNumber' and method 'onClick'" );
		target.tvNumber = Utils.castView( view, R.id.tvNumber, "field 'tvNumber'", TextView.class );
		tvNumber = view;
		// DebouncingOnClickListener ignores a click that comes before a re-enable posted to the
		// main thread after the previous click. Every clickable view goes to the same
		// target.onClick, which tells them apart by the View passed in.
		view.setOnClickListener( new DebouncingOnClickListener() {
			@Override
			public void doClick( View v ) {
				target.onClick( v );
			}
		} );
		// Views without a click handler are looked up and cast in one call and are not kept by the
		// binding.
		target.searchText = Utils.findRequiredViewAsType( source, R.id.searchText, "field 'searchText'", InstantAutoComplete.class );
		view = Utils.findRequiredView( source, R.id.imgCancel, "field 'imgCancel' and method 'onClick'" );
		target.imgCancel = Utils.castView( view, R.id.imgCancel, "field 'imgCancel'", ImageView.class );
		imgCancel = view;
		view.setOnClickListener( new DebouncingOnClickListener() {
			@Override
			public void doClick( View v ) {
				target.onClick( v );
			}
		} );
		view = Utils.findRequiredView( source, R.id.imgRefresh, "field 'imgRefresh' and method 'onClick'" );
		target.imgRefresh = Utils.castView( view, R.id.imgRefresh, "field 'imgRefresh'", ImageView.class );
		imgRefresh = view;
		view.setOnClickListener( new DebouncingOnClickListener() {
			@Override
			public void doClick( View v ) {
				target.onClick( v );
			}
		} );
		target.llButton = Utils.findRequiredViewAsType( source, R.id.llButton, "field 'llButton'", LinearLayout.class );
		view = Utils.findRequiredView( source, R.id.imgMore, "field 'imgMore' and method 'onClick'" );
		target.imgMore = Utils.castView( view, R.id.imgMore, "field 'imgMore'", ImageView.class );
		imgMore = view;
		view.setOnClickListener( new DebouncingOnClickListener() {
			@Override
			public void doClick( View v ) {
				target.onClick( v );
			}
		} );
		target.rlWebView = Utils.findRequiredView( source, R.id.rlWebView, "field 'rlWebView'" );
		target.webView = Utils.findRequiredViewAsType( source, R.id.webView, "field 'webView'", WebView.class );
		target.progressBar = Utils.findRequiredViewAsType( source, R.id.progressBar, "field 'progressBar'", ProgressBar.class );
		target.gvHomePage = Utils.findRequiredViewAsType( source, R.id.homePage, "field 'gvHomePage'", RecyclerView.class );
		view = Utils.findRequiredView( source, R.id.fabDownload, "field 'fabDownload' and method 'onClick'" );
		target.fabDownload = Utils.castView( view, R.id.fabDownload, "field 'fabDownload'", FloatingActionButton.class );
		fabDownload = view;
		view.setOnClickListener( new DebouncingOnClickListener() {
			@Override
			public void doClick( View v ) {
				target.onClick( v );
			}
		} );
		view = Utils.findRequiredView( source, R.id.btn_how_to, "field 'btnHowTo' and method 'onClick'" );
		// btnHowTo is stored as a plain View, so no cast is needed.
		target.btnHowTo = view;
		btnHowTo = view;
		view.setOnClickListener( new DebouncingOnClickListener() {
			@Override
			public void doClick( View v ) {
				target.onClick( v );
			}
		} );
		target.homeViewContainer = Utils.findRequiredView( source, R.id.home_view, "field 'homeViewContainer'" );
	}

	@Override
	public void unbind() {
		TabTabChildView target = this.target;
		// The null target marks the binding as cleared, so calling unbind twice throws instead of
		// touching fields a second time.
		if ( target == null ) throw new IllegalStateException( "Bindings already cleared." );
		this.target = null;

		target.tvNumber = null;
		target.searchText = null;
		target.imgCancel = null;
		target.imgRefresh = null;
		target.llButton = null;
		target.imgMore = null;
		target.rlWebView = null;
		target.webView = null;
		target.progressBar = null;
		target.gvHomePage = null;
		target.fabDownload = null;
		target.btnHowTo = null;
		target.homeViewContainer = null;

		// Listeners are detached through the binding's own references, because the target's fields
		// were already set to null above.
		tvNumber.setOnClickListener( null );
		tvNumber = null;
		imgCancel.setOnClickListener( null );
		imgCancel = null;
		imgRefresh.setOnClickListener( null );
		imgRefresh = null;
		imgMore.setOnClickListener( null );
		imgMore = null;
		fabDownload.setOnClickListener( null );
		fabDownload = null;
		btnHowTo.setOnClickListener( null );
		btnHowTo = null;
	}
}
