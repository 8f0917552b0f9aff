/*
 * Scales a byte amount through Byte, KB, MB, GB and TB in steps of 1024, cutting off extra
 * decimals, and keeps the value, the unit and a suffix for display.
 */
package lib.objects;

import java.util.Arrays;
import java.util.List;

public class XUnitFormatter {
    private List<String> unitList = Arrays.asList("Byte", "KB", "MB", "GB", "TB");
    private int unitDistance;
    private String formatUnit;
    private double formatValue;
    private String postfix;

    public XUnitFormatter(double value, String unit, int decimal, String postfix) {
        int base = 1024, factor = (int)Math.pow(10, decimal);
        // Takes the floor of log base 1024. For example, 1536 with unit "KB" and decimal 2 gives
        // distance 1, unit "MB" and value floor(1.5 × 100) / 100 = 1.5. Zero is caught first
        // because log(0) is negative infinity.
        this.unitDistance = (value == 0) ? 0 : (int)Math.floor(Math.log(value) / Math.log(base));
        // The shifted index must stay inside the list, so a value below 1 with Byte, or 1024 or
        // more with TB, makes get throw.
        this.formatUnit = this.unitList.get(this.unitList.indexOf(unit) + this.unitDistance);
        this.formatValue = Math.floor((value / Math.pow(base, this.unitDistance)) * factor) / factor;
        this.postfix = postfix;
    }

    public XUnitFormatter(double value, String unit, String targetUnit, int decimal, String postfix) {
        int base = 1024,  factor = (int)Math.pow(10, decimal);
        // The divisor is 1024 raised to the index of unit minus the index of targetUnit, and
        // decimals are cut off, not rounded.
        this.unitDistance = this.unitList.indexOf(unit) - this.unitList.indexOf(targetUnit);
        this.formatUnit = targetUnit;
        this.formatValue = Math.floor((value / Math.pow(base, this.unitDistance)) * factor) / factor;
        this.postfix = postfix;
    }

    public String getFormatUnit() {
        return this.formatUnit;
    }

    public double getFormatValue() {
        return this.formatValue;
    }

    public String getPostfix() {
        return this.postfix;
    }

    public String _toString() {
        return String.valueOf(this.formatValue) + " " + this.formatUnit + this.postfix;
    }
}
