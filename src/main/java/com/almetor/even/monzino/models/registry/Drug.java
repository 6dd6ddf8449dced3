/*
 * Describes a drug by numeric id, name and text fields for active substance, contraindications,
 * side effects, interactions and conservation. The seven-argument constructor fills the fields
 * through private setters, so after construction they change only by direct assignment to the
 * public fields. Equality and hashing use the id alone.
 */
package com.almetor.even.monzino.models.registry;

public class Drug {

    public String activeSubstance;
    public String conservation;
    public String contraindications;
    public int id;
    public String interactions;
    public String name;
    public String sideEffects;

    public Drug() {
    }

    private void setActiveSubstance(String activeSubstance) {
        this.activeSubstance = activeSubstance;
    }

    private void setConservation(String conservation) {
        this.conservation = conservation;
    }

    private void setContraindications(String contraindications) {
        this.contraindications = contraindications;
    }

    private void setId(int id) {
        this.id = id;
    }

    private void setInteractions(String interactions) {
        this.interactions = interactions;
    }

    private void setName(String name) {
        this.name = name;
    }

    private void setSideEffects(String sideEffects) {
        this.sideEffects = sideEffects;
    }

    /**
     * Returns true if this object is the same as the obj argument.
     *
     * @param obj object
     * @return boolean
     */
    @Override
    public boolean equals(java.lang.Object obj) {

        // Two drugs with the same id are equal even if every text field differs. A null argument
        // fails the instanceof test and returns false.
        if (obj instanceof Drug) {

            return this.id == ((Drug) obj).getId();

        } else {

            return false;

        }
    }

    public String getActiveSubstance() {
        return activeSubstance;
    }

    public String getConservation() {
        return conservation;
    }

    public String getContraindications() {
        return contraindications;
    }

    public int getId() {
        return id;
    }

    public String getInteractions() {
        return interactions;
    }

    public String getName() {
        return name;
    }

    public String getSideEffects() {
        return sideEffects;
    }

    /**
     * Returns a hash code value for the object.
     * Override this method so that two objects that are equal
     * return the same hash code value.
     *
     * @return int hash code value
     */
    @Override
    public int hashCode() {

        // Returns the id itself, which matches equals: equal ids give equal hash codes, so id 42
        // hashes to 42. Changing the id while the drug is in a HashSet or is a HashMap key leaves
        // it in the wrong bucket.
        return this.id;

    }

    /**
     * The argument order differs from the field order: id, name, active substance,
     * contraindications, side effects, interactions, conservation.
     */
    public Drug(int id, String name, String activeSubstance, String contraindications, String sideEffects, String interactions, String conservation) {
        this.setId(id);
        this.setName(name);
        this.setActiveSubstance(activeSubstance);
        this.setContraindications(contraindications);
        this.setSideEffects(sideEffects);
        this.setInteractions(interactions);
        this.setConservation(conservation);
    }


}
