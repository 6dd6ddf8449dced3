/*
 * Shows one day's agenda entries in a list and, when an entry is tapped, asks the user whether to
 * open the matching scheduled item. The day travels as a JSON string under the "day" key: first in
 * the arguments set by newInstance, then in the saved state, and onCreate restores it from
 * whichever applies. onCreateView builds the list around an adapter that starts with no data.
 * onResume fills it from the shared AppState, picking today's agendas or the pending ones by day,
 * and toggles the empty-state text. The positive answer to the tap dialog is handled by
 * AgendaItemDialogListener, which reads this fragment's public day field.
 */
package app.ui.agenda;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.AgendaAdapter;
import app.dialog.DialogBuilder;
import app.model.types.DayReference;
import app.model.types.DialogType;
import app.model.types.EventType;
import app.state.AppState;
import app.ui.fragments.BaseFragment;
import app.util.AlertType;

import com.google.gson.Gson;
import com.almetor.even.monzino.R;
import com.almetor.even.monzino.models.scheduling.Agenda;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * @file AgendaFragment.java
 * @brief Controlla gli item della lista dell'agenda, visualizza lo stato, e l'item stesso della lista
 */

public class AgendaFragment extends BaseFragment {

    /**
     * Day shown by this page; onResume loads data only for TODAY and YESTERDAY, and
     * AgendaItemDialogListener uses it to choose which AppState maps to search.
     */
    public DayReference day;

    public Context context;

    public TextView emptyView;

    public AgendaAdapter adapter;

    /**
     * The day is stored as Gson JSON under "day", so onCreate must decode it with the same key and
     * class.
     */
    public static AgendaFragment newInstance(DayReference day) {
        AgendaFragment agendaFragment = new AgendaFragment();

        Bundle args = new Bundle();
        args.putString("day", new Gson().toJson(day));
        agendaFragment.setArguments(args);
        return agendaFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();

        // On first creation the day comes from the arguments; after recreation it comes from the
        // bundle written in onSaveInstanceState. If there are no arguments on first creation, day
        // stays null and onResume loads nothing.
        if (savedInstanceState == null) {
            if (getArguments() != null)
                day = new Gson().fromJson(getArguments().getString("day"), DayReference.class);
        } else {
            day = new Gson().fromJson(savedInstanceState.getString("day"), DayReference.class);
        }


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this key instead of the arguments whenever a saved state exists, so the
        // day must be written here.
        outState.putString("day", new Gson().toJson(day));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_agenda, container, false);

        final RecyclerView recyclerView = v.findViewById(R.id.rvAgenda);
        // The adapter starts with a null list; onResume supplies the data, and its empty check
        // treats null like an empty list.
        adapter = new AgendaAdapter(null);
        final AppState appState = AppState.getInstance();

        adapter.setOnItemClickListener((view, position) -> {
            // The position indexes the list most recently set in onResume.
            Agenda agenda = adapter.getAgendas().get(position);
            // Only hours and minutes are kept, so an entry at 08:05 shows as "08:05".
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.ITALIAN);

            String title = "";
            String question = "";

            // For a type other than these three, title and prompt stay empty strings and the
            // dialog is still shown.
            if (agenda.getType() == EventType.MEASUREMENT) {
                title = getString(R.string.vitals_parameters);
                question = getString(R.string.go_to_measurament);
            } else if (agenda.getType() == EventType.DOSE) {
                title = getString(R.string.drugs);
                question = getString(R.string.go_to_dose);
            } else if (agenda.getType() == EventType.ACTIVITY) {
                title = getString(R.string.things_to_do);
                question = getString(R.string.go_to_activity);
            }

            // The question is the type-specific prompt, then the entry title, a space, the
            // formatted time and a closing quote with " ?", so the title is quoted after the
            // prompt.
            question = question.concat(agenda.getTitle())
                    .concat(" ").concat(formatter.format(agenda.getTime()))
                    .concat("\" ?");

            DialogBuilder.createConfirmDialog(context,
                    DialogType.YES_NO,
                    AlertType.INFORMATION,
                    title,
                    question,
                    null,
                    new AgendaItemDialogListener(this, agenda, appState)
            ).show();
        });
        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation()));

        emptyView = v.findViewById(R.id.tv_noAgenda);


        return v;
    }

    @Override
    public void onResume() {

        TITLE = getResources().getString(R.string.agenda);
        super.onResume();

        // Reloads on every resume so the list follows the current AppState lists; any other day
        // value keeps whatever the adapter already held.
        if (day == DayReference.TODAY) {
            adapter.setAgendas(AppState.getInstance().agendas);
            adapter.notifyDataSetChanged();
        } else if (day == DayReference.YESTERDAY) {
            adapter.setAgendas(AppState.getInstance().pendingAgendas);
            adapter.notifyDataSetChanged();
        }

        List<Agenda> agendas = adapter.getAgendas();

        // The empty-state text is shown when the list is null or has no items, and hidden
        // otherwise.
        if (agendas == null || agendas.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

    }


}
