/*
 * GeckoLib armor renderer for SukunaHeianMuscleItem, drawn entirely through a new
 * SukunaHeianMuscleArmorModel.
 */
package com.lanravan.client.renderer;

import com.lanravan.item.SukunaHeianMuscleItem;

import software.bernie.geckolib.renderer.GeoArmorRenderer;

public class SukunaHeianMuscleArmorRenderer extends GeoArmorRenderer<SukunaHeianMuscleItem> {

    public SukunaHeianMuscleArmorRenderer() {
        super(new SukunaHeianMuscleArmorModel());
    }
}
