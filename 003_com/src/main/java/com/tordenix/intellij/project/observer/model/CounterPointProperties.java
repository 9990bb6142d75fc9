/*
 * Properties for counter points, fixed to the METRICS action and SINGLE_LINE action type names.
 */
package com.tordenix.intellij.project.observer.model;

public class CounterPointProperties extends AbstractObserverPointProperties<CounterPointProperties> {

    public CounterPointProperties() {
        super(ObserverPointActionEnum.METRICS.name(), ObserverPointActionTypeEnum.SINGLE_LINE.name());
    }

}
