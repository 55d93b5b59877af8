// Stand-in for com.amap.api.services.poisearch.PoiItemDetail of the old AMap search SDK (detail of a
// single place). The stand-in never searches details, so no instance is ever made.
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
