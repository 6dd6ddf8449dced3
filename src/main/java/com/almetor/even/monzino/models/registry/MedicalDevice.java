package com.almetor.even.monzino.models.registry;

/**
 * A measuring device; communicationProtocolType picks the screen that reads it.
 */
public class MedicalDevice {

    public enum CommunicationProtocolType {
        BLE,
        HDP,
        OTHER
    }

    public String name;
    /**
     * For OTHER devices it also names the producer's own fragment class.
     */
    public String producer;
    public CommunicationProtocolType communicationProtocolType;
    /**
     * Bluetooth MAC address the BLE screen connects to.
     */
    public String address;

    public String getName() {
        return name;
    }

    public String getProducer() {
        return producer;
    }

    public CommunicationProtocolType getCommunicationProtocolType() {
        return communicationProtocolType;
    }

    public String getAddress() {
        return address;
    }
}
