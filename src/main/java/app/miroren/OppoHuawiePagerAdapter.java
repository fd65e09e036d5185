/*
 * Pager adapter for the help dialog that shows one page per drawable id in helpResources. Each
 * page is inflated from battery_optimizer_help_item and shows its image; only the last page also
 * shows the go-to-settings text. Pages are added to and removed from the container directly, and
 * each page's view doubles as its key object.
 */
package app.miroren;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

public class OppoHuawiePagerAdapter extends PagerAdapter {

    public int[] helpResources;
    public Activity mContext;
    public LayoutInflater inflater;

    public OppoHuawiePagerAdapter(Activity context, int[] helpResources) {
        mContext = context;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.helpResources = helpResources;
    }


    @Override
    public int getCount() {
        // An empty array gives a pager with no pages.
        return helpResources.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view itself as the key, so an identity comparison
        // matches each page to its view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View itemView = inflater.inflate(R.layout.battery_optimizer_help_item, container, false);

        ImageView imageView = itemView.findViewById(R.id.img_battery_help);

        TextView helpText = itemView.findViewById(R.id.tv_battery_help_text);

        //add text to last item that say go setting below
        if (position == helpResources.length - 1) {
            helpText.setText(mContext.getResources().getString(R.string.go_setting_below));
        } else {
            // Every other page gets blank text, so only the final page shows the settings hint.
            helpText.setText("");
        }
        imageView.setImageResource(helpResources[position]);


        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view returned by instantiateItem, so it can be cast and removed directly.
        container.removeView((View) object);
    }
}
