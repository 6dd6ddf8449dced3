package com.almetor.even.monzino.models.scheduling;

/**
 * Time band of a scheduled item (e.g. "Mattina").
 */
public class Band {

    public String name;

    public String getName() {
        return name;
    }
}
