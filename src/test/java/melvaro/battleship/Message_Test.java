package melvaro.battleship;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import static org.junit.Assert.*;

/** The online framing: [id][size][size bytes]. */
public class Message_Test {

	@Test
	public void Messages_Are_Framed_And_Read_Back_One_By_One() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Msg_Sender sender = new Msg_Sender(null, new DataOutputStream(bytes));
		sender.Send((byte) 8, (byte) 2, new byte[] { 3, 7 });
		sender.Send((byte) 13, (byte) 0, null);
		assertArrayEquals(new byte[] { 8, 2, 3, 7, 13, 0 }, bytes.toByteArray());
		// A chat line of 200 bytes: its size byte is negative in Java but counts from 0 to 255.
		byte[] line = new byte[200];
		line[199] = 'x';
		sender.Send((byte) 3, (byte) line.length, line);

		Msg_Receiver receiver = new Msg_Receiver(null, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(0, receiver.Receive());
		assertEquals(8, receiver._header[0]);
		assertArrayEquals(new byte[] { 3, 7 }, receiver._msg);
		assertEquals(0, receiver.Receive());
		assertEquals(13, receiver._header[0]);
		assertEquals(0, receiver._msg.length);
		assertEquals(0, receiver.Receive());
		assertArrayEquals(line, receiver._msg);
		// The other end has closed the connection.
		assertEquals(-1, receiver.Receive());
	}
}
