/*
 * A callback with no argument and no result, run by calling execute.
 */
package com.norvario.core.transactions;

public interface Delegate
{
    void execute();
}
