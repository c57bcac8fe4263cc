/*
 * Declares the public class DialogMoreApp, which holds no fields or methods.
 */
package com.telsarel.moreapp;

public class DialogMoreApp
{
}
