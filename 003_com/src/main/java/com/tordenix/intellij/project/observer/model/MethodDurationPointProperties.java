package com.tordenix.intellij.project.observer.model;

public class MethodDurationPointProperties extends AbstractObserverPointProperties<MethodDurationPointProperties> {

    public MethodDurationPointProperties() {
        // A method duration point measures the whole method body, so it is a METRICS point of type
        // METHOD.
        super(ObserverPointActionEnum.METRICS.name(), ObserverPointActionTypeEnum.METHOD.name());
    }
}
