/*
 * Holds the activity and listeners shared by share UI subclasses and builds the grid of share
 * targets. A static array fixes the four targets and their order. createGrid binds that array to a
 * GridView whose cells show each item's icon and title, and passes item clicks straight to the
 * caller's listener; the position that listener receives indexes the array. ShareItem maps each
 * SocializeMedia value to its title and icon resources.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.braviria.ryc.R;
import com.braviria.ryc.utils.SocializeMedia;

public abstract class ShareSheet {
    public FragmentActivity activity;
    public DismissListener dismissListener;
    public AdapterView.OnItemClickListener itemClickListener;

    public interface DismissListener {
        void onDismiss();
    }

    public ShareSheet(FragmentActivity activity,
                      DismissListener dismissListener,
                      AdapterView.OnItemClickListener itemClickListener) {
        this.activity = activity;
        this.dismissListener = dismissListener;
        this.itemClickListener = itemClickListener;
    }

    /**
     * Static, so every sheet shows the same targets in this order: grid position 0 is WEIXIN and
     * position 3 is COPY.
     */
    public static ShareItem[] items = {
                                        new ShareItem(SocializeMedia.WEIXIN),
                                        new ShareItem(SocializeMedia.WEIXIN_MONMENT),
                                        new ShareItem(SocializeMedia.GENERIC),
                                        new ShareItem(SocializeMedia.COPY)
    };

    /**
     * 创建Grid
     */
    public static GridView createGrid(Context context, AdapterView.OnItemClickListener itemClickListener) {
        final GridView scrollView = new GridView(context);
        // The resource id 0 is never used, because getView is overridden and inflates item_share
        // itself.
        ArrayAdapter<ShareItem> adapter = new ArrayAdapter<ShareItem>(context, 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new cell is inflated on every call; convertView is not reused.
                View wrapView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share, parent, false);
                wrapView.setBackgroundDrawable(null);
                ImageView icon = (ImageView) wrapView.findViewById(R.id.share_icon);
                TextView name = (TextView) wrapView.findViewById(R.id.share_name);
                ShareItem item = getItem(position);
                icon.setImageResource(item.iconRes);
                name.setText(item.titleRes);
                return wrapView;
            }
        };
        // With AUTO_FIT and a fixed column width, the number of columns follows the grid's width,
        // and STRETCH_COLUMN_WIDTH spreads the leftover space across those columns.
        scrollView.setNumColumns(GridView.AUTO_FIT);
        scrollView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        scrollView.setColumnWidth(context.getResources().getDimensionPixelSize(R.dimen.share_column_width));
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView.setSelector(R.drawable.share_selector);
        scrollView.setAdapter(adapter);
        // Clicks are not handled here; if the listener is null, no callback fires on an item
        // click.
        scrollView.setOnItemClickListener(itemClickListener);
        return scrollView;
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    /**
     * May return null; SharePopup checks for null before calling it.
     */
    public DismissListener getDismissListener() {
        return dismissListener;
    }

    public AdapterView.OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public static class ShareItem {
        public int titleRes;
        public int iconRes;
        public SocializeMedia media;

        public ShareItem(SocializeMedia media) {
            this.media = media;
            // WEIXIN, WEIXIN_MONMENT and GENERIC get their own resources; COPY and any other
            // SocializeMedia value fall through to the default copy resources.
            switch (media) {
                case WEIXIN:
                    setResources(R.string.share_title_wechat, R.drawable.share_wechat);
                    break;
                case WEIXIN_MONMENT:
                    setResources(R.string.share_title_moments, R.drawable.share_moments);
                    break;
                case GENERIC:
                    setResources(R.string.share_title_more, R.drawable.share_more);
                    break;
                default:
                    setResources(R.string.share_title_copy, R.drawable.share_copy);
                    break;
            }
        }

        /**
         * The constructor calls this in every switch branch, so titleRes and iconRes are set for
         * each ShareItem it builds.
         */
        public final void setResources(int titleRes, int iconRes) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }
    }
}
