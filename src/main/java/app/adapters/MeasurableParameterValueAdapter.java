/*
 * Fills each row of a RecyclerView with one recorded measurement. onBindViewHolder looks up the
 * measured parameter's definition by id through AppUtils and shows its name and unit beside the
 * recorded value. The recorded value itself appears only when a definition exists and its input
 * type is a concrete one.
 */
package app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.types.AnswerType;
import app.util.AppUtils;
import app.shared.view.helper.ViewInflater;

import com.almetor.even.monzino.R;
import com.almetor.even.monzino.models.medicalrecords.MeasurableParameterValue;
import com.almetor.even.monzino.models.registry.MeasurableParameter;

import java.util.List;

/**
 * Rows are all of one type, so onCreateViewHolder always builds a MeasurableParameterViewHolder
 * and onBindViewHolder casts without checking.
 */
public class MeasurableParameterValueAdapter extends RecyclerView.Adapter{
    public Context context;
    /**
     * Backing list read by position; a null list counts as empty in getItemCount.
     */
    public List<MeasurableParameterValue> values;

    public MeasurableParameterValueAdapter(Context context, List<MeasurableParameterValue> values) {
        this.context = context;
        this.values = values;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        MeasurableParameterViewHolder measurableParameterViewHolder = (MeasurableParameterViewHolder)holder;

        MeasurableParameterValue measurable = values.get(position);
        MeasurableParameter m = AppUtils.findMeasurableParameterById(measurable.getMeasurableParameterId());

        // When no parameter is found, name and unit are cleared, not left from a recycled row.
        if (m != null) {
            measurableParameterViewHolder.nameText.setText(m.getName());
            measurableParameterViewHolder.unitText.setText(m.getMeasureUnit());
        } else {
            measurableParameterViewHolder.nameText.setText(null);
            measurableParameterViewHolder.unitText.setText(null);
        }

        // With no definition, or with an UNKNOWN or CUSTOM input type, the localized "ok" string
        // replaces the recorded value; for example, a CUSTOM parameter with value "12" shows the
        // ok text, not "12".
        if (m != null && m.getInputType() != AnswerType.UNKNOWN && m.getInputType() != AnswerType.CUSTOM) {
            measurableParameterViewHolder.valueText.setText(measurable.getValue());
        } else {
            measurableParameterViewHolder.valueText.setText(context.getString(R.string.ok));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = ViewInflater.inflate(viewGroup, R.layout.row_measurable_parameter_value, viewGroup, false);
        return new MeasurableParameterViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of a NullPointerException.
        if (values != null)
            return values.size();
        else return 0;
    }

    public static class MeasurableParameterViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText, valueText, unitText;

        /**
         * The three text views are looked up once here, so binding does not search the layout
         * again.
         */
        public MeasurableParameterViewHolder(@NonNull View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.tv_measurable_name);
            valueText = (TextView) itemView.findViewById(R.id.tv_measurable_value);
            unitText = (TextView) itemView.findViewById(R.id.tv_measure_unit);
        }
    }
}
