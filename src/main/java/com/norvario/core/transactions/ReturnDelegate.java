package com.norvario.core.transactions;

/**
 * Receives a result, or the human-readable error text when there is none.
 */
public interface ReturnDelegate<T>
{
    void receive(T value);

    void error(String humanError);
}
