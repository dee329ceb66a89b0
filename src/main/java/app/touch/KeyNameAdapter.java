package app.touch;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wx.wheelview.adapter.BaseWheelAdapter;

import java.util.List;

/**
 * Wheel items that are key names, one centred text row each.
 */
public class KeyNameAdapter extends BaseWheelAdapter<String> {
    private final Context context;

    public KeyNameAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<String> items) {
        setData(items);
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setText(getItem(position));
        return textView;
    }
}
