/*
 * Renders measurable parameters as input rows in one of two layouts chosen per row from the
 * parameter's insert type: a classic row with a text field, or a guided row with a whole-number
 * picker and an optional decimal picker. The parameter's input type ordinal then sets the
 * keyboard, decimal filters and decimal picker range. User edits in either layout are written
 * straight back into the MeasurableParameter through setValue, and listeners are attached only
 * after the stored value is shown, so restoring a value causes no write.
 */
package app.adapters;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.DecimalInputFilter;

import com.almetor.even.monzino.R;
import com.almetor.even.monzino.models.registry.MeasurableParameter;

import java.util.List;

public class MeasurableParameterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
  /**
   * Bound rows write user input back into these objects, so entered values live here and survive
   * row recycling.
   */
  public List<MeasurableParameter> measurables;

  // Types of view holder
  public static class ClassicViewHolder extends RecyclerView.ViewHolder
  {
    public TextView titleView, unitView;
    public EditText valueInput;
    // The watcher of the parameter the row shows now, removed when the row is bound again
    public TextWatcher valueWatcher;

    public ClassicViewHolder(View view)
    {
      super(view);

      this.titleView = (TextView)view.findViewById(R.id.tv_measurable_text);
      this.valueInput = (EditText)view.findViewById(R.id.et_input_classic);
      this.unitView = (TextView)view.findViewById(R.id.tv_measurable_unit);
    }
  }

  public static class GuidedViewHolder extends RecyclerView.ViewHolder
  {
    public TextView titleView, separatorView, unitView;
    public NumberPicker valuePicker, decimalPicker;

    public GuidedViewHolder(View view)
    {
      super(view);

      this.titleView = (TextView)view.findViewById(R.id.tv_measurable_text);
      this.valuePicker = (NumberPicker)view.findViewById(R.id.et_input_guided);
      this.decimalPicker = (NumberPicker)view.findViewById(R.id.et_input_guided_decimal);
      this.separatorView = (TextView)view.findViewById(R.id.tv_separator);
      this.unitView = (TextView)view.findViewById(R.id.tv_measurable_unit);
    }
  }

  public MeasurableParameterAdapter(List<MeasurableParameter> measurables)
  {
    this.measurables = measurables;
  }

  /**
   * viewType comes from getItemViewType: 1 inflates the classic layout, 2 the guided one, and any
   * other value, including 0, falls back to classic.
   */
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    RecyclerView.ViewHolder holder = null;

    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View view;

    switch (viewType)
    {
      // Classic ViewHolder
      case 1:
        view = inflater.inflate(R.layout.layout_viewholderclassic, parent, false);
        holder = new ClassicViewHolder(view);
        break;

      // Guided ViewHolder
      case 2:
        view = inflater.inflate(R.layout.layout_viewholderguided, parent, false);
        holder = new GuidedViewHolder(view);
        break;

      default:
        view = inflater.inflate(R.layout.layout_viewholderclassic, parent, false);
        holder = new ClassicViewHolder(view);
        break;
    }

    return holder;
  }


  @Override
  public int getItemViewType(int position)
  {
    MeasurableParameter p = measurables.get(position);

    // The view type follows the position of the insert type in its enum
    switch (p.getInsertType().ordinal())
    {
      case 2: return 2;

      case 1: return 1;
    }

    // Ordinal 1 maps to 1 and ordinal 2 to 2; every other ordinal returns 0, which
    // onCreateViewHolder turns into a classic holder.
    return 0;
  }


  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
  {
    final MeasurableParameter parameter = measurables.get(position);

    switch (holder.getItemViewType())
    {
      case 1:

        final ClassicViewHolder classic = (ClassicViewHolder)holder;
        classic.titleView.setText(parameter.getName());
        classic.unitView.setText(parameter.getMeasureUnit());

        // SET UP THE INPUT TYPE FROM THE POSITION OF THE PARAMETER'S INPUT TYPE
        switch (parameter.getInputType().ordinal())
        {
          // Ordinal 1 gives a text keyboard, 2 whole numbers, 3 and 4 decimals; any other ordinal
          // keeps the input type the field already had.
          case 1:
            classic.valueInput.setInputType(InputType.TYPE_CLASS_TEXT);
            break;

          case 2:
            classic.valueInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            break;

          case 3:
          case 4:
            classic.valueInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            break;
        }

        // SET UP THE CONSTRAINED INPUT (ONE OR TWO DECIMAL DIGITS)
        switch (parameter.getInputType().ordinal())
        {
          case 3:
            // Ordinal 3 allows one decimal digit and 4 allows two; other ordinals leave the
            // field's existing filters in place.
            classic.valueInput.setFilters(new InputFilter[] { new DecimalInputFilter(4, 1) });
            break;

          case 4:
            classic.valueInput.setFilters(new InputFilter[] { new DecimalInputFilter(4, 2) });
            break;
        }

        // UPDATE THE VALUE: a recycled row drops the watcher of its earlier parameter first and
        // shows this parameter's value
        classic.valueInput.removeTextChangedListener(classic.valueWatcher);
        // The text is set before the new watcher is added, so showing the stored value does not
        // call setValue; the earlier watcher is already removed, so it cannot copy this text into
        // the previous parameter.
        classic.valueInput.setText(parameter.getValue());
        classic.valueWatcher = new TextWatcher()
        {
          @Override
          public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
          {

          }

          @Override
          public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
          {

          }

          @Override
          public void afterTextChanged(Editable editable)
          {
            // Copies the whole field after every edit, so the parameter holds exactly what is
            // shown, an empty string when the field is cleared.
            parameter.setValue(classic.valueInput.getText().toString());
          }
        };
        classic.valueInput.addTextChangedListener(classic.valueWatcher);
        break;

      case 2:

        final GuidedViewHolder guided = (GuidedViewHolder)holder;
        guided.titleView.setText(parameter.getName());
        guided.unitView.setText(parameter.getMeasureUnit());

        // Range of the main picker
        if((!parameter.getMinValue().isEmpty() && !parameter.getMaxValue().isEmpty()))
        {
          // The range is set only when both bounds are non-empty, and each must be an integer
          // string such as "40" or "200".
          guided.valuePicker.setMinValue(Integer.parseInt(parameter.getMinValue()));
          guided.valuePicker.setMaxValue(Integer.parseInt(parameter.getMaxValue()));
        }

        switch (parameter.getInputType().ordinal())
        {
          // Ordinal 3 gives one decimal digit (0 to 9) and ordinal 4 two digits (0 to 99);
          // guidedValue later reads this max to decide on zero padding.
          case 3:

            guided.decimalPicker.setVisibility(View.VISIBLE);
            guided.decimalPicker.setMinValue(0);
            guided.decimalPicker.setMaxValue(9);
            guided.separatorView.setVisibility(View.VISIBLE);
            break;

          case 4:

            guided.decimalPicker.setVisibility(View.VISIBLE);
            guided.decimalPicker.setMinValue(0);
            guided.decimalPicker.setMaxValue(99);
            guided.separatorView.setVisibility(View.VISIBLE);
            break;

          // Ordinal 2 is whole numbers only, so the decimal picker and separator are hidden and
          // the value listener stores only the whole part.
          case 2:

            guided.decimalPicker.setVisibility(View.GONE);
            guided.separatorView.setVisibility(View.GONE);
            break;
        }

        // RESTORE THE STORED VALUE
        if((parameter.getValue() != null) && !parameter.getValue().isEmpty())
        {
          // Splits at the dot: "12.05" gives 12 and "05", and Integer.parseInt turns "05" into 5
          // for the decimal picker; a value without a dot restores only the whole picker.
          String[] values = parameter.getValue().split("\\.");
          guided.valuePicker.setValue(Integer.parseInt(values[0]));

          if (values.length > 1)
          {
            guided.decimalPicker.setValue(Integer.parseInt(values[1]));
          }
        }

        // Set after the stored value is restored. Visibility is checked on each change: whole 12
        // with decimal 5 stores "12.5" (two digits: "12.05"), or "12" when hidden.
        guided.valuePicker.setOnValueChangedListener((numberPicker, oldValue, newValue) ->
        {
          if(guided.decimalPicker.getVisibility() == View.VISIBLE)
          {
            parameter.setValue(guidedValue(guided.decimalPicker, newValue, guided.decimalPicker.getValue()));
          }
          else
          {
            parameter.setValue(String.valueOf(newValue));
          }
        });

        if(guided.decimalPicker.getVisibility() == View.VISIBLE)
        {
          // Registered only when the decimal picker is visible; it keeps the current whole value
          // and stores the new decimal through guidedValue, so whole 37 and decimal 8 with max 9
          // give "37.8".
          guided.decimalPicker.setOnValueChangedListener((numberPicker, oldValue, newValue) ->
            parameter.setValue(guidedValue(guided.decimalPicker, guided.valuePicker.getValue(), newValue)));
        }

        break;
    }

  }

  /**
   * The whole part, a dot and the decimal part, which is two digits wide when the decimal picker
   * goes up to 99.
   */
  static String guidedValue(NumberPicker decimalPicker, int whole, int decimal)
  {
    // Decimals of 10 and above are written unpadded, so whole 3 and decimal 42 give "3.42"; with a
    // max of 9 no zero is ever added.
    return String.valueOf(whole) + "." + (decimalPicker.getMaxValue() > 9 && decimal < 10 ? "0" : "") + String.valueOf(decimal);
  }

  @Override
  public int getItemCount()
  {
    return ((measurables != null) ? measurables.size() : 0);
  }
}
