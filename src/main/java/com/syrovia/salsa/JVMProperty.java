/*
 * Prints 32 or 64 from the sun.arch.data.model property, and prints nothing otherwise.
 */
package com.syrovia.salsa;

class JVMProperty {
	public static void main(String[] args) {
		int jvmBit = Integer.getInteger("sun.arch.data.model", -1);

		if (jvmBit == 32 || jvmBit == 64) {
			System.out.print(jvmBit);
		}
	}
}
