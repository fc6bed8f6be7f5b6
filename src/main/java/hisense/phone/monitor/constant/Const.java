/*
 * Holds one public mutable static int flag, initialised to zero.
 */
package hisense.phone.monitor.constant;

public class Const {

	public static int SiChuanHeNeng = 0;

}
