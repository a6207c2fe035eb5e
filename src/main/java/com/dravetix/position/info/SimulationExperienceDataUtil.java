/*
 * Builds a fixed demo track: three four-point lists for today, yesterday and the day before,
 * wrapped in a SimulationExperienceInfo. Each call to getOneData creates new lists, so callers may
 * modify the result without affecting later calls.
 */
package com.dravetix.position.info;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class SimulationExperienceDataUtil {
   /**
    * Fixed display text; getOneData does not use it.
    */
   public static final String oneAddress="北京市东城区辛安里胡同68号";

    public static SimulationExperienceInfo getOneData() {
        List<LatLng> toDayLatLngs = new ArrayList<>();
        toDayLatLngs.add(new LatLng(39.938428, 116.397239));
        toDayLatLngs.add(new LatLng(39.938049, 116.397244));
        toDayLatLngs.add(new LatLng(39.938128, 116.399304));
        toDayLatLngs.add(new LatLng(39.938757, 116.399192));

        List<LatLng> yesterdayLatLngs = new ArrayList<>();
        yesterdayLatLngs.add(new LatLng(39.938045, 116.397234));
        yesterdayLatLngs.add(new LatLng(39.938017, 116.396048));
        yesterdayLatLngs.add(new LatLng(39.936231, 116.396166));
        yesterdayLatLngs.add(new LatLng(39.936186, 116.395238));

        List<LatLng> vorgesternLatLngs = new ArrayList<>();
        vorgesternLatLngs.add(new LatLng(39.934496, 116.396236));
        vorgesternLatLngs.add(new LatLng(39.933360, 116.396311));
        vorgesternLatLngs.add(new LatLng(39.933406, 116.392073));
        vorgesternLatLngs.add(new LatLng(39.934903, 116.391419));

        // Argument order is today, yesterday, the day before, matching the constructor's
        // parameters.
        return new SimulationExperienceInfo(toDayLatLngs, yesterdayLatLngs,vorgesternLatLngs);
    }
}
