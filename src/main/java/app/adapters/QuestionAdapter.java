/*
 * Shows a questionnaire as a list of questions. Each row has its 1-based number, the question text
 * and an input that matches the expected answer type: a free-text field, a spinner of options or a
 * yes/no switch. getItemViewType turns the answer type into a view type, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills it and attaches a listener that writes
 * every user change straight back into the Question through setValue. The Question list therefore
 * also holds the answers. Listeners are replaced on each bind, so a recycled row never writes into
 * the question it showed before.
 */
package app.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.almetor.even.monzino.R;
import com.almetor.even.monzino.models.report.Question;

import java.util.List;

/**
 * Typed to the base ViewHolder so that one adapter can hold three unrelated holder classes, chosen
 * per row by view type.
 */
public class QuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<Question> questions;
    public Context context;

    public QuestionAdapter(List<Question> questions, Context context) {
        this.questions = questions;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types 1, 2 and 3 map to binary, multiple-choice and open holders; any other type,
        // including the 0 returned for unmatched answer types, gets the open-answer layout.
        View v;
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 1:
                v = inflater.inflate(R.layout.layout_viewholderbinary, parent, false);
                holder = new BinaryViewHolder(v);
                break;
            case 2:
                v = inflater.inflate(R.layout.layout_viewholdermultiple, parent, false);
                holder = new MultipleChoiceViewHolder(v);
                break;
            case 3:
                v = inflater.inflate(R.layout.layout_viewholderopen, parent, false);
                holder = new OpenViewHolder(v);
                break;
            default:
                v = inflater.inflate(R.layout.layout_viewholderopen, parent, false);
                holder = new OpenViewHolder(v);
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Ordinals 1, 2 and 3 pass through unchanged and every other ordinal becomes 0, so
        // reordering the answer-type enum changes which layout each question gets.
        Question question = questions.get(position);
        // the view type follows the position of the expected answer type
        switch (question.getExpectedAnswer().ordinal()) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final Question question = questions.get(position);
        // Dispatches on the holder's own view type, which onCreateViewHolder tied to its class, so
        // each cast below matches.
        switch (holder.getItemViewType()) {
            case 3:
                final OpenViewHolder openViewHolder = (OpenViewHolder)holder;

                openViewHolder.questionText.setText(question.getText());
                // Numbering starts at 1: the question at position 0 shows "1".
                openViewHolder.numberText.setText(String.format("%s", position + 1));

                // A recycled row drops the watcher of its earlier question before the text is set.
                openViewHolder.answerEditText.removeTextChangedListener(openViewHolder.answerWatcher);
                openViewHolder.answerEditText.setText(question.getValue());
                // The new watcher closes over this bind's question and is added only after
                // setText, so loading the stored answer does not write back. Each later edit
                // stores the field's whole current text.
                openViewHolder.answerWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        question.setValue(openViewHolder.answerEditText.getText().toString());
                    }
                };
                openViewHolder.answerEditText.addTextChangedListener(openViewHolder.answerWatcher);
                break;
            case 2:
                final MultipleChoiceViewHolder multipleViewHolder = (MultipleChoiceViewHolder) holder;

                multipleViewHolder.questionText.setText(question.getText());
                multipleViewHolder.numberText.setText(String.format("%s", position + 1));

                // A fresh ArrayAdapter over the question's own option list is set on every bind,
                // with separate multi-line layouts for the closed spinner and its drop-down rows.
                ArrayAdapter spinnerAdapter = new ArrayAdapter(context, R.layout.layout_multiline_spinner, question.getOptionsAnswer());
                spinnerAdapter.setDropDownViewResource(R.layout.layout_multiline_spinner_row);
                multipleViewHolder.answerSpinner.setAdapter(spinnerAdapter);
                // The loop does not stop at a match, so if the stored value occurs more than once,
                // the last matching index is selected; with no match, the selection is not changed
                // here.
                for (int i = 0; i < question.getOptionsAnswer().size(); ++i) {
                    if (question.getOptionsAnswer().get(i).equals(question.getValue()))
                        multipleViewHolder.answerSpinner.setSelection(i);
                }

                // Replacing the listener on each bind ties selections to the current question; the
                // option string at the chosen position becomes the answer.
                multipleViewHolder.answerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        question.setValue(question.getOptionsAnswer().get(pos));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                break;
            case 1:
                final BinaryViewHolder binaryViewHolder = (BinaryViewHolder)holder;

                binaryViewHolder.questionText.setText(question.getText());
                binaryViewHolder.numberText.setText(String.format("%s", position + 1));

                // Binding normalizes the stored answer: anything other than "Si" is written back
                // as "No". For example, "" becomes "No". The earlier question's listener is removed
                // first, so that setChecked does not write into it.
                binaryViewHolder.answerSwitch.setOnCheckedChangeListener(null);
                if (question.getValue().equals("Si")) {
                    binaryViewHolder.answerSwitch.setChecked(true);
                    question.setValue("Si");
                }
                else {
                    binaryViewHolder.answerSwitch.setChecked(false);
                    question.setValue("No");
                }
                // After binding, turning the switch on writes "Si" and turning it off writes "No",
                // so a bound binary answer only ever holds one of these two strings.
                binaryViewHolder.answerSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        question.setValue("Si");
                    } else {
                        question.setValue("No");
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null question list yields zero rows.
        if (questions != null)
            return questions.size();
        else return 0;
    }

    /**
     * Holds the views of a free-text row, plus the watcher currently attached to its field.
     */
    public static class OpenViewHolder extends RecyclerView.ViewHolder {

        public TextView questionText;
        public EditText answerEditText;
        public TextView numberText;
        // The watcher of the question the row shows now, removed when the row is bound again
        public TextWatcher answerWatcher;

        public OpenViewHolder(@NonNull View itemView) {
            super(itemView);

            questionText = (TextView) itemView.findViewById(R.id.tv_question_text);
            answerEditText = (EditText) itemView.findViewById(R.id.et_answer_open);
            numberText = (TextView) itemView.findViewById(R.id.tv_number_question);
        }
    }

    public static class BinaryViewHolder extends RecyclerView.ViewHolder {

        public TextView questionText;
        public Switch answerSwitch;
        public TextView numberText;

        public BinaryViewHolder(@NonNull View itemView) {
            super(itemView);

            questionText = (TextView) itemView.findViewById(R.id.tv_question_text);
            answerSwitch = (Switch) itemView.findViewById(R.id.st_answer_binary);
            numberText = (TextView) itemView.findViewById(R.id.tv_number_question);
        }
    }

    public static class MultipleChoiceViewHolder extends RecyclerView.ViewHolder {

        public TextView questionText;
        public Spinner answerSpinner;
        public TextView numberText;

        public MultipleChoiceViewHolder(@NonNull View itemView) {
            super(itemView);

            questionText = (TextView) itemView.findViewById(R.id.tv_question_text);
            answerSpinner = (Spinner) itemView.findViewById(R.id.sp_answer_multiple);
            numberText = (TextView) itemView.findViewById(R.id.tv_number_question);
        }
    }
}
