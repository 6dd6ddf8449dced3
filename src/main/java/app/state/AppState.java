package app.state;

import app.model.types.ActivityCategory;
import app.dialog.callbacks.NotificationCallback;
import app.dialog.callbacks.StringCallback;

import com.almetor.even.monzino.models.common.UserRegistration;
import com.almetor.even.monzino.models.notification.ObjectToNotify;
import com.almetor.even.monzino.models.registry.Drug;
import com.almetor.even.monzino.models.registry.VitalParameter;
import com.almetor.even.monzino.models.report.Survey;
import com.almetor.even.monzino.models.scheduling.Agenda;
import com.almetor.even.monzino.models.scheduling.ScheduledActivity;
import com.almetor.even.monzino.models.scheduling.ScheduledDose;
import com.almetor.even.monzino.models.scheduling.ScheduledMeasurement;
import com.almetor.even.monzino.models.session.User;

import java.util.HashMap;
import java.util.List;

/**
 * Classe che contiene lo stato dell'applicazione
 */
public class AppState {
    /**
     * Public and assignable. Only getInstance creates it under the class lock, and direct
     * assignment replaces the state every later caller sees.
     */
    public static AppState instance;
    /**
     * Flag per verificare lo stato di inizializzazione
     */
    public boolean initialized = false;
    /**
     * Insieme dei registri di farmaci
     */
    public HashMap<Drug, List<ScheduledDose>> drugDoses;
    /**
     * Insieme dei registri di farmaci da sincronizzare con il server
     */
    public HashMap<Drug, List<ScheduledDose>> pendingDrugDoses;
    /**
     * Insieme dei registri di parametri vitali
     */
    public HashMap<VitalParameter, List<ScheduledMeasurement>> vitalMeasurements;
    /**
     * Insieme dei registri di parametri vitali da sincronizzare con il server
     */
    public HashMap<VitalParameter, List<ScheduledMeasurement>> pendingVitalMeasurements;
    /**
     * Insieme dei registri di attività
     */
    public HashMap<ActivityCategory, List<ScheduledActivity>> activities;
    /**
     * Insieme dei registri di attività da sincronizzare con il server
     */
    public HashMap<ActivityCategory, List<ScheduledActivity>> pendingActivities;

    /**
     * Questionari compilati dall'utente
     */
    public List<Survey> surveys;
    /**
     * Agende complete
     */
    public List<Agenda> agendas;
    /**
     * Agende non ancora inviate al server
     */
    public List<Agenda> pendingAgendas;
    /**
     * Preferenze del paziente
     */
    public UserRegistration registration;
    /**
     * Notifica da mostrare all'utente
     */
    public ObjectToNotify notification;
    /**
     * Oggetto per l'output dati sensori
     */
    public transient StringCallback monitor;
    /**
     * Chiave della sessione di lavoro memorizzata sul server
     */
    public String sessionKey;
    /**
     * Utente attuale
     */
    public User user;
    /**
     * Notifica aggiornamento dati
     */
    public transient NotificationCallback syncState;
    /**
     * Flag per determinare se ci sono dati da sincronizzare
     */
    public boolean syncPending;




    /**
     * Synchronized, so concurrent first calls get the same object. A new AppState has every map,
     * list and reference null and both flags false. Callers must create collections before use.
     */
    public static synchronized AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        // Always returns the same object until the field is reassigned.
        return instance;
    }

}
