/*
 * Unit tests of small helpers: date parsing and formatting in the platform format, DateUtil.main's
 * output, topic names built from a corp id, StringUtils number and blank checks, RandomStrings,
 * and Log4jConfigurator reading a file. None of them needs a broker or the network.
 */
package cn.aldevia.ddq.a.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cn.aldevia.ddq.a.c.TopicNames;
import cn.aldevia.ddq.sdk.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilitiesTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void defaultFormatReadsThePlatformsTimes() {
        Date date = DateUtil.parseDefault("2026-12-18T10:15:30.123+08:00");
        // The +08:00 offset is applied, so 10:15:30.123 local time becomes 02:15:30.123 UTC, with
        // the milliseconds kept.
        assertEquals(Instant.parse("2026-12-18T02:15:30.123Z").toEpochMilli(), date.getTime());
        assertEquals(date, DateUtil.parseDefault(DateUtil.formatDefault(date)));
        // A blank string and a date lacking the T, milliseconds and offset both give null rather
        // than throwing.
        assertNull(DateUtil.parseDefault(" "));
        assertNull(DateUtil.parseDefault("2026-12-18 10:15:30"));
    }

    @Test
    public void dateUtilMainPrintsTodaysDateAndTime() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out));
        try {
            DateUtil.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        // Splitting on \R accepts any line break; the first line must be today's date and the
        // second that same date followed by a time.
        String[] lines = out.toString().split("\\R");
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), lines[0]);
        assertTrue(lines[1].matches(lines[0] + " \\d{2}:\\d{2}:\\d{2}"));
    }

    @Test
    public void topicNamesCarryTheCorpId() {
        // Each name is the corp id, an underscore and the kind, or the service name for a service
        // topic.
        assertEquals(Arrays.asList("c1_device_activate", "c1_device_state", "c1_datapoint", "c1_alert", "c1_weather"),
                Arrays.asList(TopicNames.deviceActivateTopic("c1"), TopicNames.deviceStateTopic("c1"),
                        TopicNames.datapointTopic("c1"), TopicNames.alertTopic("c1"), TopicNames.serviceTopic("c1", "weather")));
    }

    @Test
    public void stringUtilsFallBackToZeroAndStripWhitespace() {
        assertEquals(0, StringUtils.getInt("abc"));
        // Non-numeric input falls back to 0, and '12.7' truncates to 12.
        assertEquals(12, StringUtils.getInt("12.7"));
        assertEquals(0L, StringUtils.getLong((Object) null));
        assertEquals(0, StringUtils.getShort((Object) null));
        // 9007199254740993 is one more than 2^53, which a double cannot hold exactly, and getLong
        // is expected to return it unchanged.
        assertEquals(9007199254740993L, StringUtils.getLong("9007199254740993"));
        assertEquals(0d, StringUtils.getDouble("x"), 0d);
        // isBlank counts tabs and spaces as blank, and isEmpty is true for null and for a string
        // of only spaces.
        assertTrue(StringUtils.isBlank(" \t"));
        assertFalse(StringUtils.isBlank(" a"));
        assertTrue(StringUtils.isEmpty(null));
        assertTrue(StringUtils.isEmpty("  "));
        assertFalse(StringUtils.isEmpty("a"));
        // removeWhitespace also drops the ideographic space U+3000 and the newline.
        assertEquals("ab", StringUtils.removeWhitespace(" a\u3000 b\n"));
    }

    @Test
    public void randomStringsHaveTheAskedLengthAndCharacters() {
        assertTrue(RandomStrings.randomDigits(30).matches("[0-9]{30}"));
        assertTrue(RandomStrings.randomAlphanumeric(30).matches("[A-Za-z0-9]{30}"));
        assertTrue(RandomStrings.randomChars(30, "ab").matches("[ab]{30}"));
        assertThrows(IllegalArgumentException.class, () -> RandomStrings.randomDigits(-1));
    }

    @Test
    public void log4jConfiguratorAppliesTheFilesLevels() throws Exception {
        File file = folder.newFile("log4j.properties");
        Files.write(file.toPath(), Arrays.asList("log4j.logger.cn.aldevia.ddq.test=DEBUG"));
        Log4jConfigurator.configure(file.getPath());
        assertEquals(Level.DEBUG, Logger.getLogger("cn.aldevia.ddq.test").getLevel());
    }
}
