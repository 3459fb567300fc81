package com.kovacnicaCmsLibrary;

/**
 * Stand-in for the ad/CMS library's fragment screen base class: a plain activity is enough here,
 * so it shares CMSActivity's callbacks and lifecycle reports.
 */
public class CMSFragmentActivity extends CMSActivity {
}
