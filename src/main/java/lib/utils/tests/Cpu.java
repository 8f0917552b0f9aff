/*
 * Binds the JSON key cpu_usage onto the usage field during Jackson deserialization.
 */
package lib.utils.tests;

import com.fasterxml.jackson.annotation.JsonProperty;

class Cpu {
    @JsonProperty("cpu_usage")
    public double usage;
}
