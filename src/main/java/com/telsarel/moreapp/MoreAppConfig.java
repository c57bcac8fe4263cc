/*
 * Declares the public class MoreAppConfig, which holds no fields or methods.
 */
package com.telsarel.moreapp;

public class MoreAppConfig
{
}
