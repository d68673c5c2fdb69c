/*
 * Fills rows of a group-buy list with a title, an exchange label and a colored price line.
 * setDatas supplies the beans, and getView reads them by position. Both the label and the price
 * coloring switch on whether the bean's exchange value is the string "0". That value shows as a
 * free exchange, and any other value shows as a coin cost.
 */
package com.zalnelix.phone.android.makeupsecond.product.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.product.bean.DiscountBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 团购列表
 */
public class DiscountAdapter extends BaseAdapter {

    private Context context;
    private List<DiscountBean> data;

    public DiscountAdapter(Context context) {
        super();
        this.context = context;
        data = new ArrayList<DiscountBean>();
    }

    /**
     * Keeps the caller's list reference, not a copy. It must not be null, since getCount reads its
     * size.
     */
    public void setDatas(List<DiscountBean> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.near_shop_discount, null);
        }
        // The row's tag holds its bean, so the deal can be read back from the row view.
        convertView.setTag(data.get(position));
        TextView title = (TextView) convertView.findViewById(R.id.discount_title);
        TextView discount_price = (TextView) convertView.findViewById(R.id.discount_price);
        TextView isduihuan = (TextView) convertView.findViewById(R.id.isduihuan);

        title.setText(data.get(position).getGrupn_title());
        // Only the exact string "0" counts as free. A null value fails equals and falls to the
        // else branch, giving "需null金币".
        if ("0".equals(data.get(position).getExchange_value())) {
            isduihuan.setText("免费兑换");
        } else {
            isduihuan.setText("需" + data.get(position).getExchange_value() + "金币");
        }
        if ("0".equals(data.get(position).getExchange_value())) {
            // The prefix "特惠价￥" is four characters. With price "99" the text is "特惠价￥99元": indices
            // 0–3 are black, and the two red spans cover 3–5 and 5–6, together "￥99". "元" at index
            // 6 keeps the default color.
            String tmp = "特惠价\uffe5" + data.get(position).getGrupn_price() + "元";

            SpannableStringBuilder style = new SpannableStringBuilder(tmp);
            style.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置指定位置文字的颜色
            style.setSpan(new ForegroundColorSpan(Color.RED), 3, 3 + data.get(position).getGrupn_price().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置指定位置文字的颜色
            style.setSpan(new ForegroundColorSpan(Color.RED), 3 + data.get(position).getGrupn_price().length(),
                    3 + data.get(position).getGrupn_price().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置指定位置文字的颜色
            discount_price.setText(style);
        } else {
            String tmp = "特惠价\uffe5" + data.get(position).getGrupn_price() + "元";

            SpannableStringBuilder style = new SpannableStringBuilder(tmp);
            // Here the orange span covers all four prefix characters. With price "99", indices 4–6
            // are red "99", and 6–7, the end of the text, is black "元".
            style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orang)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置指定位置文字的颜色
            style.setSpan(new ForegroundColorSpan(Color.RED), 4, 4 + data.get(position).getGrupn_price().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置指定位置文字的颜色
            style.setSpan(new ForegroundColorSpan(Color.BLACK), 4 + data.get(position).getGrupn_price().length(), tmp.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置指定位置文字的颜色
            discount_price.setText(style);

        }

        return convertView;
    }
}
