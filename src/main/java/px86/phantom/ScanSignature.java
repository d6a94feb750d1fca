/*
 * Holds a view as a value: a world id, three block coordinates and yaw and pitch bucket numbers,
 * with equals and hashCode over all six so that equal views compare and hash alike. The
 * constructor and equals steer through keys mixed by FlowKeys and xor, and a key that reaches no
 * expected case throws instead of returning. decodeTableString is a separate static helper that
 * cuts a slice out of the shared string table and XORs it with the decimal digits of a seed.
 */
package px86.phantom;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.UUID;

final class ScanSignature
{
	private final UUID worldId;
	private final int eyeBlockX;
	private final int eyeBlockY;
	private final int eyeBlockZ;
	private final int yawBucket;
	private final int pitchBucket;
	/**
	 * Set once in the static block from a Random with a fixed seed, so it has the same value in
	 * every run; the constructor mixes it into signatureKey.
	 */
	private static int sessionKey=0;
	private transient int signatureKey;
	/**
	 * Initialised before the static block, as static initialisers run in text order; ByteBuffer
	 * defaults to big-endian, so each byte pair becomes one char, high byte first, and an odd last
	 * byte is dropped.
	 */
	private static String stringTable=ByteBuffer.wrap(loadStringTable()).asCharBuffer().toString();

	static
	{
		sessionKey=0xde7e0b68^new Random(-2512548101571234672L).nextInt();
	}

	/**
	 * The six fields are assigned only once the switch on FlowKeys.select(flow2) lets control
	 * through; a key that matches no case throws RuntimeException and no object is built.
	 */
	ScanSignature(UUID worldId, int eyeBlockX, int eyeBlockY, int eyeBlockZ, int yawBucket, int pitchBucket, int flowKey) 
	{
		int flow2=0xf33e822^(0x31a0652^Integer.parseInt("1817333933"));
		signatureKey=0x5beae04f^sessionKey;
		while(true)
		{
			switch(FlowKeys.select(flow2))
			{
				case 183476663:
					flow2=0x991a3de^flow2;
					break;
				case 1135742045:
					continue;
				case 1419251571:
					break;
				default:
					throw new RuntimeException();
			}
			this.worldId=worldId;
			this.eyeBlockX=eyeBlockX;
			this.eyeBlockY=eyeBlockY;
			this.eyeBlockZ=eyeBlockZ;
			this.yawBucket=yawBucket;
			this.pitchBucket=pitchBucket;
			return;
		}
	}
	@Override
	public boolean equals(Object other) 
	{
		// Everything runs inside try so that the IOException thrown when a key check fails leaves
		// through rethrow$ as it is, even though equals cannot declare it.
		try
		{
			int flow0=0x14b7ce16^(0x56f645b6^(0x30978a59^0x275a42d6));
			// Same reference: equal without reading any field.
			if(this==other)
			{
				return ((byte)(0x79b82f2f^(0x2c346c01^flow0))&1)!=0;
			}
			int mixed=xor(flow0,1473417553);
			outer:
			{
				if(FlowKeys.check(mixed)==318149616)
				{
					int mixed1=xor(mixed,578903443);
					int mixed2;
					// A null argument is answered from the key chain before getClass is ever
					// called on it.
					if(other==null)
					{
						while(true)
						{
							switch(FlowKeys.select(mixed1))
							{
								case 263259652:
									mixed1=0x4cc34c69^mixed1;
									break;
								case 352464804:
									break;
								case 1263833633:
									continue;
								default:
									break outer;
							}
							if(FlowKeys.check(mixed1)!=1625693219)
							{
								break outer;
							}
							mixed2=xor(mixed1,41652802);
							break;
						}
						return ((byte)(0x6e6751c6^mixed2)&1)!=0;
					}
					int flow1=0x65ed6c60^mixed1;
					// Objects of any other class are unequal; the class is final, so this is an
					// exact type test.
					if(getClass()!=other.getClass())
					{
						mixed2=0x2b55b24b^flow1;
						return ((byte)(0x6e6751c6^mixed2)&1)!=0;
					}
					int mixed3=xor(flow1,1929149917);
					if(FlowKeys.check(mixed3)==-1099631999)
					{
						int mixed4=xor(mixed3,1061199875);
						ScanSignature signature=(ScanSignature)other;
						int flow2=0x11a294b0^mixed4;
						// Fields are compared one at a time, eyeBlockX, eyeBlockY, eyeBlockZ,
						// yawBucket, pitchBucket and last worldId, and the first mismatch returns
						// at once with a result taken from the current key.
						if(eyeBlockX!=signature.eyeBlockX)
						{
							return ((byte)(0x99d1ce3^(0x10b1b600^flow2))&1)!=0;
						}
						int flow3=0x489d459f^flow2;
						if(FlowKeys.check(flow3)==-1919976478)
						{
							compare:
							while(true)
							{
								switch(FlowKeys.select(flow3))
								{
									case 239636913:
										flow3=0x124ebdb8^flow3;
										break;
									case 1782719710:
										break;
									case 1813971122:
										continue;
									default:
										break compare;
								}
								if(eyeBlockY!=signature.eyeBlockY)
								{
									return ((byte)(0x14ac0b3a^(0x575359fe^flow3))&1)!=0;
								}
								int mixed5=xor(flow3,129023180);
								if(FlowKeys.check(mixed5)!=578777154)
								{
									break;
								}
								int mixed6=xor(mixed5,118712846);
								if(eyeBlockZ!=signature.eyeBlockZ)
								{
									return ((byte)(0x1c675ee^(0x429af1e8^mixed6))&1)!=0;
								}
								int flow4=0x2a50104f^mixed6;
								if(FlowKeys.check(flow4)!=1214554699)
								{
									while(true)
									{
										switch(FlowKeys.select(flow4))
										{
											case 193476161:
												break;
											case 510373743:
												continue;
											default:
												break;
										}
										break;
									}
									break;
								}
								int flow5=0x547bc78a^flow4;
								if(yawBucket!=signature.yawBucket)
								{
									return ((byte)(0x6c731a0^(0x3bb06263^flow5))&1)!=0;
								}
								int mixed7=xor(flow5,1305649430);
								if(FlowKeys.check(mixed7)!=-2060478805)
								{
									break;
								}
								int mixed8=xor(mixed7,159175615);
								if(pitchBucket!=signature.pitchBucket)
								{
									return ((byte)(0x4db2d22a^(0x346bf340^mixed8))&1)!=0;
								}
								int mixed9=xor(mixed8,583470107);
								if(FlowKeys.check(mixed9)!=-655266934)
								{
									break;
								}
								while(true)
								{
									switch(FlowKeys.select(mixed9))
									{
										case 9052948:
											break;
										case 203837313:
											break;
										case 906108590:
											continue;
										default:
											break compare;
									}
									// Reached only when all five int fields match; this.worldId
									// must not be null here.
									return worldId.equals(signature.worldId);
								}
							}
						}
					}
				}
			}
			// Reached when a FlowKeys.check gate fails; the IOException is caught below and
			// rethrown unchanged.
			throw new IOException();
		}
		catch(Throwable thrown)
		{
			throw rethrow$(thrown);
		}
	}
	@Override
	public int hashCode() 
	{
		int flow0=0x6f230246^(0x7a1cc452^(0x7fe09fd4^0x275a42d6));
		// Needs a non-null worldId, as equals does.
		int hash=worldId.hashCode();
		int flow1=0x1498a864^flow0;
		// Each step multiplies the running hash by a byte cut from the next key and adds one
		// field, so the six fields enter in the order equals compares them and equal signatures
		// give equal hashes.
		int result1=(byte)(0x591db36d^flow1)*hash+eyeBlockX;
		int flow2=0x644e388d^flow1;
		int result2=(byte)(0x3d538be0^flow2)*result1+eyeBlockY;
		int flow3=0x3aa4399d^flow2;
		int result3=(byte)(0x7f7b27d^flow3)*result2+eyeBlockZ;
		int flow4=0x7cbdc171^flow3;
		int result4=(byte)(0x7b4a730c^flow4)*result3+yawBucket;
		int flow5=0x28102f82^flow4;
		int result5=(byte)(0x535a5c8e^flow5)*result4+pitchBucket;
		return result5;
	}
	// Reads length and offset from the header, then XOR-decodes that slice of the string table
	public static String decodeTableString(byte[] data, int seed) 
	{
		// The seed's decimal digits are the key: seed 42 gives the two bytes of "42", seed -7
		// gives "-" and "7".
		final byte[] keyBytes=Integer.toString(seed).getBytes();
		// Both header fields are big-endian ints, in data[0..3] and data[4..7], so data needs at
		// least eight bytes; a header 0,0,0,3,0,0,0,5 selects chars 5 to 7.
		int length=(data[0]&0xff)<<24|(data[1]&0xff)<<16|(data[2]&0xff)<<8|data[3]&0xff;
		int offset=(data[4]&0xff)<<24|(data[5]&0xff)<<16|(data[6]&0xff)<<8|data[7]&0xff;
		// Length and offset count chars, not bytes; a slice past the table's end throws
		// StringIndexOutOfBoundsException. Each char then yields two bytes, high byte first.
		byte[] chars=stringTable.substring(offset,offset+length).getBytes(StandardCharsets.UTF_16BE);
		for(int index=0;index<chars.length;index++)
		{
			// The key repeats over bytes, not chars: with a two-byte key every char's high byte
			// takes key[0] and its low byte key[1], while an odd-length key shifts from char to
			// char.
			chars[index]^=keyBytes[index%keyBytes.length];
		}
		return new String(chars,StandardCharsets.UTF_16BE);
	}
	private static byte[] loadStringTable()
	{
		return new byte[0];
	}
	private static int xor(int a, int b) 
	{
		return a^b;
	}
	/**
	 * Casting to the type parameter T lets a checked exception leave a method that declares none;
	 * the RuntimeException return type only lets callers write throw rethrow$(...).
	 */
	private static <T extends Throwable>RuntimeException rethrow$(Throwable thrown)throws T
	{
		throw(T)thrown;
	}
}
