/*
 * A callback that receives one value of type T through execute.
 */
package com.norvario.core.transactions;

public interface ValueDelegate<T>
{
    void execute(T value);
}
