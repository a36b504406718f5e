/*
 * Shows the ShareSheet grid as a full-screen popup: a tinted backdrop with the grid aligned to its
 * bottom edge. show() builds the popup on first use, displays it at the bottom of the anchor's
 * window and replays a slide-in animation on the grid. Tapping the backdrop dismisses the popup,
 * and every dismissal is forwarded to the sheet's DismissListener when one is set.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.braviria.ryc.R;

public class SharePopup extends ShareSheet implements View.OnClickListener {
    public PopupWindow popupWindow;
    public GridView grid;
    public RelativeLayout container;

    /**
     * showAtLocation uses this view to find the window to show in; Gravity.BOTTOM with zero
     * offsets then places the popup at the bottom of that window.
     */
    public View anchor;
    public Animation showAnimation;

    public SharePopup(FragmentActivity activity,
                      View anchor,
                      DismissListener dismissListener,
                      AdapterView.OnItemClickListener itemClickListener) {
        super(activity, dismissListener, itemClickListener);
        this.anchor = anchor;
    }

    public final void createPopup(){
        // Builds the popup once, so later calls reuse the same popup, grid and container.
        if (popupWindow != null) {
            return;
        }

        grid = createGrid(getActivity(), getItemClickListener());
        RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        grid.setLayoutParams(rlLayoutParams);

        container = new RelativeLayout(getActivity());
        container.setBackgroundColor(getActivity().getResources().getColor(R.color.share_mask));
        RelativeLayout.LayoutParams clLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(clLayoutParams);
        container.addView(grid);
        // Taps that the grid handles do not reach the container, so onClick fires for taps on the
        // tinted area and dismisses the popup.
        container.setOnClickListener(this);
        // A focusable popup that fills the screen, so the tinted backdrop covers everything behind
        // it.
        popupWindow = new PopupWindow(container, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
        grid.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(-1);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (getDismissListener() != null) {
                    getDismissListener().onDismiss();
                }
            }
        });
    }

    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void show() {
        createPopup();
        // Skips showAtLocation when the popup is already showing, but the grid animation below
        // still replays.
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        }
        animateGrid();
    }

    public final void animateGrid(){
        // Loaded on first use and then reused for every later show.
        if(showAnimation == null){
            showAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_in_bottom);
        }
        grid.setAnimation(showAnimation);
        showAnimation.start();
    }

    @Override
    public void onClick(View view) {
        if(view == container){
            dismissPopup();
        }
    }
}
