/*
 * Fills every declared static field of this class on an execute_http worker. Each field name minus
 * its first character is parsed as an integer, and Q.getRealSize of it is stored, cast to int. For
 * example d55 gets Q.getRealSize(55). Fields stay null until the worker has run.
 */
package ru.ixviria.main;

import java.lang.reflect.Field;

import dordanex.ThreadTransanction.ThreadRunnable;
import dordanex.ThreadTransanction.ThreadStatus;
import dordanex.ThreadTransanction;

public class VovaMetrics {

	public static void init() {
		ThreadTransanction.execute_http("VovaMetrics init", new ThreadRunnable<Object>() {
			@Override
			public Object run() {
				Field[] fields = VovaMetrics.class.getDeclaredFields();
				for (Field field : fields) {
					try {
						// Each field has its own try, so one that fails to parse or set stays null
						// without stopping the rest.
						field.set(null, (int)Q.getRealSize(Integer.parseInt(field.getName().substring(1))));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			}
			@Override
			public void result(ThreadStatus aStatus, Object aResult) {
				
			}
		});
	}

	public static Integer d1,d2,d3,d4,d5,d6,d7,d8,d9,d10;
	public static Integer d11,d12,d13,d14,d15,d16,d17,d18,d19,d20;
	public static Integer d21,d22,d23,d24,d25,d26,d27,d28,d29,d30;
	public static Integer d31,d32,d33,d34,d35,d36,d37,d38,d39,d40;
	public static Integer d41,d42,d43,d44,d45,d46,d47,d48,d49,d50;
	public static Integer d55,d60,d65,d70,d75;
	public static Integer d80,d85,d90,d95,d100;
	public static Integer d105,d110,d115,d120,d125;
	public static Integer d130,d135,d140,d145,d150;
	
}
