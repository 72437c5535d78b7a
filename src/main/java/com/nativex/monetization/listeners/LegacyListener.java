/*
 * Empty deprecated marker interface that the legacy item listeners extend.
 */
package com.nativex.monetization.listeners;

@Deprecated
public interface LegacyListener
{
}
