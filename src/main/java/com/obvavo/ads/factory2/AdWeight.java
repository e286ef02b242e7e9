/*
 * Holds one ad's weight and the half-open interval minInterval to maxInterval that randomByWeight
 * assigns. checkWeight tests a drawn index against it, and clone copies all three fields, falling
 * back to a copy with only the weight.
 */
package com.obvavo.ads.factory2;

import com.obvavo.core.tool.LogTool;

public class AdWeight implements Cloneable{
    public int weight;
    public int minInterval;
    public int maxInterval;

    public AdWeight(){
    }

    public AdWeight(int weight){
        this.weight = weight;
    }

    public boolean checkWeight(int weightIndex){
        return weightIndex >= minInterval && weightIndex < maxInterval;
    }

    @Override
    public AdWeight clone() {
        try {
            return (AdWeight)super.clone();
        } catch (CloneNotSupportedException e) {
            LogTool.e(AdWeight.class.getSimpleName(), "deepCopy adWeight object fail", e);
            return new AdWeight(weight);
        }
    }
}
