package com.dev.timesup;

/**
 * An empty class in the {@code com.dev.timesup} package that triggers the Data Binding
 * Annotation Processor to generate DataBinderMapperImpl in this package.
 */
public class DataBindingTriggerClass {
}
