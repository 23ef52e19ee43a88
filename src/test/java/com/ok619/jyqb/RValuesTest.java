/*
 * Parses the committed R.java and the one aapt generated under target into maps keyed by nested
 * class and field name, then checks that every id found in both maps is equal; a name present in
 * only one map is not compared.
 */
package com.ok619.jyqb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Every resource id that aapt gives the packaged resources equals the committed R.java's value. */
public class RValuesTest {

	private static final Pattern FIELD = Pattern.compile("class (\\w+) \\{|int (\\w+) ?= ?(0x[0-9a-fA-F]+|\\d+);");

	/**
	 * Example: after "class layout {", the line "int main = 0x10;" is stored as layout.main → 16.
	 * Long.decode reads hex and decimal alike.
	 */
	private static Map<String, Long> read(String path) throws Exception {
		Map<String, Long> values = new HashMap<String, Long>();
		Matcher m = FIELD.matcher(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
		String type = "";
		while (m.find()) {
			if (m.group(1) != null) type = m.group(1);
			else values.put(type + "." + m.group(2), Long.decode(m.group(3)));
		}
		return values;
	}

	@Test
	public void aaptIdsEqualCommittedR() throws Exception {
		Map<String, Long> committed = read("src/main/java/com/ok619/jyqb/R.java");
		Map<String, Long> built = read("target/aapt-gen/com/ok619/jyqb/R.java");
		assertTrue(built.containsKey("layout.activity_main"));
		for (Map.Entry<String, Long> e : built.entrySet()) {
			if (committed.containsKey(e.getKey())) {
				assertEquals(e.getKey(), committed.get(e.getKey()), e.getValue());
			}
		}
	}
}
