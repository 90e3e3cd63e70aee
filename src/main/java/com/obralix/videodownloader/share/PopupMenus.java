/*
 * Shows one of four popup menus next to an anchor view, each inflated from its own layout. Every
 * menu item dismisses the popup and then hands the clicked view to the single listener set through
 * setItemClickListener. That listener tells items apart by view id and reads the row's data from
 * the view's tag. Only one popup is tracked: each show method dismisses the previous popup before
 * building a new one. showPopup places the popup above or below the anchor depending on the room
 * above it. The context must be an Activity, because screen metrics are read from its window
 * manager.
 */
package com.obralix.videodownloader.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.obralix.videodownloader.data.models.Bookmark;
import com.obralix.videodownloader.data.models.DownloadItem;
import com.obralix.videodownloader.data.models.RecentItem;
import com.obralix.videodownloader.pro.R;

public class PopupMenus {
	/**
	 * Used for inflation, resources and, cast to Activity, display metrics.
	 */
	private final Context context;
	/**
	 * The popup currently shown; null until the first show call, then replaced on each one.
	 */
	private PopupWindow popupWindow;
	/**
	 * Shared by every item of every menu; when null, a click only dismisses the popup.
	 */
	private OnClickListener itemClickListener;

	public void setItemClickListener(OnClickListener listener) {
		itemClickListener = listener;
	}

	public PopupMenus(Context context) {
		this.context = context;
	}

	/**
	 * Builds a focusable popup that closes on outside touches, then places it using the anchor's
	 * screen rectangle and the screen height.
	 */
	private void showPopup(View anchor, View popupContent) {
		// Creating the PopupWindow for inflater layout
		popupWindow = new PopupWindow(popupContent, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		// Calculations for the anchor view location on the screen
		int[] location = new int[2];
		// Screen coordinates are needed because showAtLocation offsets are measured against the
		// whole window, not the anchor's parent.
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect();
		anchorRect.left = location[0];
		anchorRect.top = location[1];
		anchorRect.right = anchorRect.left + anchor.getWidth();
		anchorRect.bottom = anchorRect.top + anchor.getHeight();

		// Screen height
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
		// The room needed above the anchor is nine times the one-item dimension read from
		// resources.
		int threshold = (int) context.getResources().getDimension(R.dimen.dp_popup_threshold_one_item) * 9;
		// Pulls the popup toward the anchor by the arrow size, in both placements.
		int marginArrow = (int) (context.getResources().getDimension(R.dimen.dp_popup_arrow));
		// Show below the anchor when there is not enough room above it
		if (anchorRect.top < anchor.getHeight() + threshold) {
			// Example: anchor height 100, threshold 900 and anchor top 600 give 600 < 1000, so the
			// popup opens below. With anchor bottom 700 and arrow 10, y is 690, and x is half the
			// anchor width from the END edge.
			popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.END, anchor.getWidth() / 2, anchorRect.bottom - marginArrow);
		} else {
			// With BOTTOM gravity the y offset counts up from the bottom edge, so the popup ends just
			// above the anchor. Example: screen height 1920, anchor top 1500 and arrow 10 give a y
			// offset of 410.
			popupWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.END, anchor.getWidth() / 2,
					height - anchorRect.top - marginArrow);
		}
	}

	/**
	 * Five items, each tagged with the Bookmark so the listener can act on that entry.
	 */
	public void showBookmarkMenu(View anchor, Bookmark data) {
		// Dismissing the old popup first keeps two menus from stacking when rows are tapped
		// quickly.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		View view = LayoutInflater.from(context).inflate(R.layout.popup_item_bookmark, null);
		showPopup(anchor, view);

		LinearLayout llNewTab = (LinearLayout) view.findViewById(R.id.ll_new_tab);
		llNewTab.setTag(data);
		llNewTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing before forwarding closes the popup whatever the listener does next,
				// even if it throws.
				popupWindow.dismiss();
				if (itemClickListener != null) {
					itemClickListener.onClick(v);
				}
			}
		});

		LinearLayout llEditBookmark = (LinearLayout) view.findViewById(R.id.ll_edit_bookmark);
		llEditBookmark.setTag(data);
		llEditBookmark.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (itemClickListener != null) {
					itemClickListener.onClick(v);
				}
			}
		});

		LinearLayout llDeleteBookmark = (LinearLayout) view.findViewById(R.id.ll_delete_bookmark);
		llDeleteBookmark.setTag(data);
		llDeleteBookmark.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (itemClickListener != null) {
					itemClickListener.onClick(v);
				}
			}
		});

		LinearLayout llShareLink = (LinearLayout) view.findViewById(R.id.ll_share_link);
		llShareLink.setTag(data);
		llShareLink.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (itemClickListener != null) {
					itemClickListener.onClick(v);
				}
			}
		});

		LinearLayout llCopyLink = (LinearLayout) view.findViewById(R.id.ll_copy_link);
		llCopyLink.setTag(data);
		llCopyLink.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (itemClickListener != null) {
					itemClickListener.onClick(v);
				}
			}
		});
	}

	/**
	 * Same pattern as the bookmark menu, with five items tagged with the RecentItem.
	 */
	public void showRecentMenu(View anchor, RecentItem data) {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		View view = LayoutInflater.from(context).inflate(R.layout.popup_item_recent, null);
		showPopup(anchor, view);

		LinearLayout llNewTabRecent = (LinearLayout) view.findViewById(R.id.ll_new_tab_recent);
		llNewTabRecent.setTag(data);
		llNewTabRecent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (itemClickListener != null) {
					itemClickListener.onClick(v);
				}
			}
		});

		LinearLayout llDeleteRecent = (LinearLayout) view.findViewById(R.id.ll_delete_recent);
		llDeleteRecent.setTag(data);
		llDeleteRecent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (itemClickListener != null) {
					itemClickListener.onClick(v);
				}
			}
		});

		LinearLayout llAddBookmark = (LinearLayout) view.findViewById(R.id.ll_add_bookmark);
		llAddBookmark.setTag(data);
		llAddBookmark.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (itemClickListener != null) {
					itemClickListener.onClick(v);
				}
			}
		});

		// Share and copy reuse the ids from the bookmark layout, so one listener can treat both
		// menus' link actions the same way.
		LinearLayout llShareLink = (LinearLayout) view.findViewById(R.id.ll_share_link);
		llShareLink.setTag(data);
		llShareLink.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (itemClickListener != null) {
					itemClickListener.onClick(v);
				}
			}
		});

		LinearLayout llCopyLink = (LinearLayout) view.findViewById(R.id.ll_copy_link);
		llCopyLink.setTag(data);
		llCopyLink.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (itemClickListener != null) {
					itemClickListener.onClick(v);
				}
			}
		});
	}

	/**
	 * Items here carry no tag, so the listener gets a view with a null tag and must act on its id
	 * alone.
	 */
	public void showDownloadingMenu(View anchor) {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		View view = LayoutInflater.from(context).inflate(R.layout.popup_downloading, null);
		showPopup(anchor, view);

		LinearLayout llPauseAll = (LinearLayout) view.findViewById(R.id.ll_pause_all);
		llPauseAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (itemClickListener != null) {
					itemClickListener.onClick(v);
				}
			}
		});
		// Resume and cancel follow the same dismiss-then-forward rule as pause.
		LinearLayout llResumeAll = (LinearLayout) view.findViewById(R.id.ll_resume_all);
		llResumeAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (itemClickListener != null) {
					itemClickListener.onClick(v);
				}
			}
		});
		LinearLayout llCancelAll = (LinearLayout) view.findViewById(R.id.ll_cancel_all);
		llCancelAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (itemClickListener != null) {
					itemClickListener.onClick(v);
				}
			}
		});
	}

	/**
	 * Five items, each tagged with the DownloadItem so the listener knows which download to act
	 * on.
	 */
	public void showCompleteMenu(View anchor, DownloadItem data) {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		View view = LayoutInflater.from(context).inflate(R.layout.popup_complete, null);
		showPopup(anchor, view);

		LinearLayout llShare = (LinearLayout) view.findViewById(R.id.ll_share);
		llShare.setTag(data);
		llShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (itemClickListener != null) {
					itemClickListener.onClick(v);
				}
			}
		});

		LinearLayout llEditName = (LinearLayout) view.findViewById(R.id.ll_edit_name);
		llEditName.setTag(data);
		llEditName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (itemClickListener != null) {
					itemClickListener.onClick(v);
				}
			}
		});

		LinearLayout llOpenWeb = (LinearLayout) view.findViewById(R.id.ll_open_web);
		llOpenWeb.setTag(data);
		llOpenWeb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (itemClickListener != null) {
					itemClickListener.onClick(v);
				}
			}
		});

		LinearLayout llProperties = (LinearLayout) view.findViewById(R.id.ll_properties);
		llProperties.setTag(data);
		llProperties.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (itemClickListener != null) {
					itemClickListener.onClick(v);
				}
			}
		});

		// Delete is forwarded like the other items; any confirmation is up to the listener.
		LinearLayout llDelete = (LinearLayout) view.findViewById(R.id.ll_delete);
		llDelete.setTag(data);
		llDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (itemClickListener != null) {
					itemClickListener.onClick(v);
				}
			}
		});
	}

	/**
	 * Does nothing before the first show call; the field keeps the dismissed window, so repeated
	 * calls dismiss it again.
	 */
	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

}
