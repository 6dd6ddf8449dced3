/*
 * Lists surveys as RecyclerView rows showing name, template description and a date, and passes
 * each row tap to an optional ItemClickListener with the tapped position. A daily survey shows the
 * current date and any other survey its end of validity, both formatted as dd/MM/yyyy.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.callbacks.ItemClickListener;

import com.almetor.even.monzino.R;
import com.almetor.even.monzino.models.report.Survey;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SurveyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * A null list gives zero rows.
     */
    public List<Survey> surveys;

    //formattazione data
    public SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);

    /**
     * Read at click time, so it can be set or replaced after rows exist; while it is null, taps
     * are ignored.
     */
    public ItemClickListener listener;

    public SurveyAdapter(List<Survey> surveys)
    {
        this.surveys = surveys;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_survey, parent, false);

        return new SurveyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        SurveyViewHolder surveyHolder = (SurveyViewHolder) holder;

        Survey survey = surveys.get(position);

        surveyHolder.surveyNameText.setText(survey.getName());
        // The survey's template must be non-null, because its description is read directly.
        surveyHolder.surveyDescriptionText.setText(survey.getTemplate().getDescription());

        if(survey.isIsDailySurvey())
        {
            // The date is taken at bind time, so the row shows the day on which it was last bound.
            surveyHolder.surveyDateText.setText(dateFormat.format(new Date()));
        }
        else
        {
            surveyHolder.surveyDateText.setText(dateFormat.format(survey.getEndValidity()));
        }
    }

    @Override
    public int getItemCount()
    {
        return surveys != null? surveys.size() : 0;
    }

    //classe per la mappatura del layout con gli elementi reali
    public class SurveyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public TextView  surveyNameText;
        public TextView  surveyDescriptionText;
        public TextView  surveyDateText;

        /**
         * An inner class so onClick can reach the adapter's listener field; the whole row is the
         * click target.
         */
        public SurveyViewHolder(View v)
        {
            super(v);

            surveyNameText          = v.findViewById(R.id.tv_surveyname);
            surveyDescriptionText   = v.findViewById(R.id.tv_surveydescription);
            surveyDateText          = v.findViewById(R.id.tv_surveydate);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            if(listener != null)
            {
                // getAdapterPosition can return RecyclerView.NO_POSITION while an update is
                // pending, and the value is passed on unchecked.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
