package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' Scope: the type of the scope constants a GoogleApiClient asks for.
 */
public final class Scope
{
}
