/*
 * Plain Jackson binding target with public fields and an empty constructor.
 */
package lib.utils.tests;

class Car {
    public String brand;
    public int doors;

    public Car() {
    }
}
