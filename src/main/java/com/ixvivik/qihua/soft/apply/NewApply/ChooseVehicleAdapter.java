/*
 * List adapter for picking one car. Rows show the plate, the type name with brand and model, and a
 * coloured state, and the check mark holds the single choice, stored as a plate string. setList
 * swaps the data and keeps the choice only if that plate is still present. getView rebinds every
 * row on each notifyDataSetChanged, so rows whose plate equals the choice show as checked. The
 * static helpers turn state and type numbers into display text.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.CarInfo;
import com.ixvivik.qihua.enty.FlowType;
import com.ixvivik.qihua.soft.apply.YqflowState;

import java.util.List;

/**
 * Cars with a single choice by plate number. A row tap belongs to the screen (car details), so the
 * choice is made with the check mark at the row's end. getCarNumber() is "" while nothing is
 * chosen.
 */
public class ChooseVehicleAdapter extends BaseAdapter {
    private Context context;
    private List<CarInfo> list;
    /**
     * The chosen plate; "" means nothing is chosen, and it is compared with equals against each
     * row's plate.
     */
    private String carNumber = "";

    public ChooseVehicleAdapter(Context context, List<CarInfo> list) {
        this.context = context;
        this.list = list;
    }

    public void setList(List<CarInfo> list) {
        this.list = list;
        // A car that is no longer listed (removed, or filtered out) cannot stay chosen.
        boolean found = false;
        // Example: with "A1" chosen, a new list of "B2" and "C3" clears the choice; a null list
        // clears it as well.
        if (list != null) {
            for (CarInfo car : list) {
                if (car.carNumber != null && car.carNumber.equals(carNumber)) {
                    found = true;
                    break;
                }
            }
        }
        if (!found) {
            carNumber = "";
        }
        // A redraw is needed both for the new rows and for a choice that may have been cleared.
        notifyDataSetChanged();
    }

    public String getCarNumber() {
        return carNumber;
    }

    /**
     * carState 0 is an idle car, 1 a car out on a trip; anything else is out of service.
     */
    public static String getCarStateText(int carState) {
        switch (carState) {
            case 0:
                return "空闲";
            case 1:
                return "使用中";
            default:
                return "停用";
        }
    }

    public static String getCarTypeName(int carType) {
        // Looked up in the database on every call, with the car flow type fixed; unknown types
        // give "".
        FlowType type = QIhuaAPP.getInstance().dbSevice().getFlowSubtypeByTypeID(YqflowState.FLOW_TYPE_CAR, carType);
        return type == null || type.name == null ? "" : type.name;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; rows have no stable ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows reuse their holder, so every field, the check image and its listener are
        // rebound below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_vehicle, parent, false);
            holder = new ViewHolder();
            holder.number = (TextView) convertView.findViewById(R.id.car_number);
            holder.model = (TextView) convertView.findViewById(R.id.car_model);
            holder.state = (TextView) convertView.findViewById(R.id.car_state);
            holder.check = (ImageView) convertView.findViewById(R.id.img_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CarInfo car = list.get(position);
        holder.number.setText(car.carNumber == null ? "" : car.carNumber);
        // Example: type "X", brand "B" and model "M" give "X  B M"; with no type and no model, "B
        // " is trimmed to "B".
        StringBuilder model = new StringBuilder();
        String typeName = getCarTypeName(car.carType);
        if (!TextUtils.isEmpty(typeName)) {
            model.append(typeName).append("  ");
        }
        if (!TextUtils.isEmpty(car.carBrand)) {
            model.append(car.carBrand).append(' ');
        }
        if (!TextUtils.isEmpty(car.carModel)) {
            model.append(car.carModel);
        }
        holder.model.setText(model.toString().trim());
        holder.state.setText(getCarStateText(car.carState));
        holder.state.setTextColor(ContextCompat.getColor(context,
                car.carState == 0 ? R.color.flow_state_green : R.color.flow_state_warning));
        // A car without a plate never shows as checked, even while nothing is chosen.
        boolean checked = car.carNumber != null && car.carNumber.equals(carNumber);
        holder.check.setImageResource(checked ? R.drawable.select_p : R.drawable.select_n);
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the mark of the chosen car keeps it chosen, so the choice only moves to
                // another row; a car with no plate sets the choice back to "".
                carNumber = car.carNumber == null ? "" : car.carNumber;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Caches a row's views and is stored as the row's tag.
     */
    class ViewHolder {
        TextView number;
        TextView model;
        TextView state;
        ImageView check;
    }
}
