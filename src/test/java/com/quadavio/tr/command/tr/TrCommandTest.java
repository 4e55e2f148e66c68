/*
 * Checks the thermostat frame codec. TrCommand.toCommandByte turns a StatusEntity into a set frame
 * whose hex form and parsed bytes must agree. TrCommand.readByte fills the entity it is given from
 * a reply, or throws IllegalArgumentException for a malformed frame.
 */
package com.quadavio.tr.command.tr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quadavio.tr.command.BytesHexStrTranslate;
import com.quadavio.tr.common.ByteUtil;
import com.quadavio.tr.entity.StatusEntity;

import org.junit.Test;

public class TrCommandTest {

    @Test
    public void aSetFrameCarriesHalfDegreesAndItsReplyIsFlaggedOnTheSameEntity() {
        StatusEntity status = new StatusEntity();
        status.setAuto(StatusEntity.PROOF_MODEL);
        status.setTempTimeSet(20.5f);
        status.setTempHandSet(21f);
        status.setTempProofSet(7.5f);
        status.setWindow(StatusEntity.OPEN);
        status.setValve(StatusEntity.CLOSE);
        status.setLock(StatusEntity.OPEN);
        byte[] frame = TrCommand.toCommandByte(status);
        // Comparing in both directions checks bytesToHexFun1 and hexStr2Bytes against each other
        // as well as against the expected frame.
        assertEquals("AABB08A301292A0F030103", BytesHexStrTranslate.bytesToHexFun1(frame));
        assertArrayEquals(frame, ByteUtil.hexStr2Bytes("AABB08A301292A0F030103"));

        StatusEntity shown = new StatusEntity();
        shown.setDeviceid("A4:C1:38:36:10:01");
        byte[] reply = ByteUtil.hexStr2Bytes("AABB0FA3325002010301030101292B0F2701");
        // readByte returns the very entity passed in and keeps its device id, so a status already
        // held for a device is updated in place.
        assertSame(shown, TrCommand.readByte(reply, shown));
        assertTrue(shown.isRespone());
        assertEquals(20.5f, shown.getTempTimeSet(), 0);
        assertEquals(19.5f, shown.getTempLast(), 0);
        assertEquals("A4:C1:38:36:10:01", shown.getDeviceid());
    }

    @Test
    public void framesWithABadHeaderOrLengthAreRefused() {
        // AABC breaks the second header byte, AABB02A1 declares two bytes after the length but
        // carries one, and AABB ends before any length; fail names whichever frame was accepted.
        for (String bad : new String[]{"AABC01A1", "AABB02A1", "AABB03A10102", "AABB"}) {
            try {
                TrCommand.readByte(ByteUtil.hexStr2Bytes(bad), new StatusEntity());
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
