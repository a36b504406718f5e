package app.util;

import android.widget.TextView;

import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.widget.XRecyclerView.XRecyclerViewAdapter.XViewHolder;

import java.util.Map;

/**
 * 电站列表行的公共绑定（首页、地图、搜索、收藏）：名称、地址、距离、快慢充空闲/总数、价格。
 * 行布局里没有的控件跳过。
 */
public class StationItemBinder {

    public static void bindStationItem(BaseActivity activity, XViewHolder holder, Map<String, Object> station) {
        setText(holder, R.id.t_name, ConvertUtil.toStringSafe(station.get("name")));
        setText(holder, R.id.t_address, ConvertUtil.toStringSafe(station.get("address")));
        // 距离单位为 km：0 显示“无”，不足 1km 显示米
        double distance = ConvertUtil.toDouble(station.get("distance"));
        String distanceText = distance == 0 ? "无" : distance > 9999.9 ? "...km"
                : distance >= 1 ? ConvertUtil.formatDecimal(distance, 1) + "km" : ConvertUtil.formatDecimal(distance * 1000, 0) + "m";
        setText(holder, R.id.t_distance, distanceText);
        setText(holder, R.id.t_station_fastdc_free_num, ConvertUtil.formatDecimal(station.get("freeDirectCount"), 0));
        setText(holder, R.id.t_station_fastdc_num, ConvertUtil.formatDecimal(station.get("directCount"), 0));
        setText(holder, R.id.t_station_fastac_free_num, ConvertUtil.formatDecimal(station.get("freeAlternatingCount"), 0));
        setText(holder, R.id.t_station_fastac_num, ConvertUtil.formatDecimal(station.get("alternatingCount"), 0));
        // 价格单位为分
        double minPrice = ConvertUtil.toDouble(station.get("minPrice")) / 100.0;
        double maxPrice = ConvertUtil.toDouble(station.get("maxPrice")) / 100.0;
        String price = ConvertUtil.toBoolean(station.get("singlePrice"))
                ? (minPrice > 0 ? ConvertUtil.formatDecimal(minPrice, 2) : "--")
                : ConvertUtil.formatDecimal(minPrice, 2) + "~" + ConvertUtil.formatDecimal(maxPrice, 2);
        setText(holder, R.id.t_single_price, price);
    }

    private static void setText(XViewHolder holder, int id, String text) {
        TextView view = holder.getTextView(id);
        if (view != null) view.setText(text);
    }
}
