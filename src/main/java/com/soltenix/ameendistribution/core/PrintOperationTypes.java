/*
 * Kinds of saved record to print, passed along as an intent extra.
 */
package com.soltenix.ameendistribution.core;

public enum PrintOperationTypes {
    bill,
    entry,
    cheque
}
