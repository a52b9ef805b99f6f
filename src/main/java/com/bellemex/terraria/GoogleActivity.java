/*
 * Subclasses OctarineActivity without adding or overriding anything.
 */
package com.bellemex.terraria;

class GoogleActivity extends OctarineActivity
{
}
