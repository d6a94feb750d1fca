package px86.phantom;

import com.github.retrooper.packetevents.event.PacketListenerAbstract;
import com.github.retrooper.packetevents.protocol.world.states.WrappedBlockState;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.UUID;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;

import wfqfvhrotalolctk.ndgrxkgsbanuggor;

public class PhantomPacketListener extends PacketListenerAbstract 
{
	private final PhantomPlugin plugin;
	private static byte[] skyklipkym=difveipbwiqapxy();

	private WrappedBlockState toMaskState(Material material, int offset) 
	{
		int flow1=0x147eb704^(0x1e8e6e7c^(0x2dbec4e1^0x246193ba));
		if(material==null)
		{
			int flow2=0x2718165b^flow1;
			return null;
		}
		int flow2=0x4c335af^flow1;
		outer:
		{
			if(ndgrxkgsbanuggor.ogamyvfeabhmxmlr(flow2)!=1063640160)
			{
				while(true)
				{
					switch(ndgrxkgsbanuggor.zyrrjlwgnzsztevm(flow2))
					{
						case 124643391:
						{
							int flow3=0x474c308f^flow2;
							break;
						}
						case 278108563:
							continue;
						default:
							break;
					}
					break;
				}
			}
			else
			{
				int flow3=0x493d6fed^flow2;
				if((material.isAir()?1:0)!=(0x4ed1d461^flow3))
				{
					return WrappedBlockState.getByString(paxxislbuh(kmqqxghnrnhrzrx(),0x22d2be4f^flow3));
				}
				int mixed=eeeiwppwziotcobg(flow3,1993705549);
				if(ndgrxkgsbanuggor.ogamyvfeabhmxmlr(mixed)!=-1071455903)
				{
					while(true)
					{
						switch(ndgrxkgsbanuggor.zyrrjlwgnzsztevm(mixed))
						{
							case 210258577:
							{
								int flow4=0x78a4d72f^mixed;
								break;
							}
							case 627507660:
								continue;
							default:
								break;
						}
						break outer;
					}
				}
				resolve:
				while(true)
				{
					switch(ndgrxkgsbanuggor.zyrrjlwgnzsztevm(mixed))
					{
						case 210258577:
							mixed=0x1c96c697^mixed;
							break;
						case 471377098:
							break;
						case 658185849:
							continue;
						default:
							break resolve;
					}
					final NamespacedKey key=material.getKey();
					int flow4=0x3cab55f5^mixed;
					final String keyName="minecraft:"+key.getKey();
					int flow5=0x6780954f^flow4;
					final WrappedBlockState resolved=WrappedBlockState.getByString(keyName);
					int flow6=0x61157397^flow5;
					final WrappedBlockState fallback=WrappedBlockState.getByString(paxxislbuh(xsyrkmfijxbvsme(),flow6));
					int flow7=0x38847e89^flow6;
					int flow8;
					if(resolved!=null)
					{
						int flow9=0x690c0c4e^flow7;
						if(fallback==null)
						{
							int mixed1=eeeiwppwziotcobg(flow9,1933343815);
							if(ndgrxkgsbanuggor.ogamyvfeabhmxmlr(mixed1)!=-524207951)
							{
								int flow10=0x7cb8ac15^mixed1;
								break;
							}
							eeeiwppwziotcobg(mixed1,2030493450);
							return resolved;
						}
						int flow10=0x4ceeb312^flow9;
						if((resolved.equals(fallback)?1:0)==(0x3cae843^flow10))
						{
							int flow11=0x23ffc2d2^flow10;
							if(ndgrxkgsbanuggor.ogamyvfeabhmxmlr(flow11)!=27874441)
							{
								eeeiwppwziotcobg(flow11,1620418962);
								break;
							}
							eeeiwppwziotcobg(flow11,1697370765);
							return resolved;
						}
						flow8=0x1f042474^flow10;
					}
					else
					{
						int mixed1=eeeiwppwziotcobg(flow7,1412787266);
						if(ndgrxkgsbanuggor.ogamyvfeabhmxmlr(mixed1)!=-1863722261)
						{
							while(true)
							{
								switch(ndgrxkgsbanuggor.zyrrjlwgnzsztevm(mixed1))
								{
									case 219730201:
									{
										int flow9=0x32bdb05e^mixed1;
										break;
									}
									case 1427099994:
										continue;
									default:
										break;
								}
								break;
							}
							break;
						}
						flow8=0x6ed3f76a^mixed1;
					}
					int flow9;
					if((plugin.getSettings(75366031).isDebugLogPackets(1723543762)?1:0)!=(0x1ccecc37^flow8))
					{
						int flow10=0x49e69270^flow8;
						plugin.getLogger().warning("[Phantom] Could not resolve mask block state for '"+material+"' (key="+keyName+"), falling back.");
						flow9=0x266b1dad^flow10;
					}
					else
					{
						int mixed1=eeeiwppwziotcobg(flow8,1063710329);
						if(ndgrxkgsbanuggor.ogamyvfeabhmxmlr(mixed1)!=490803825)
						{
							int flow10=0x6308a94d^mixed1;
							break;
						}
						flow9=eeeiwppwziotcobg(mixed1,1357603236);
					}
					int flow10;
					if(material==Material.DEEPSLATE)
					{
						int flow11=0x757dac33^flow9;
						final WrappedBlockState deepslateState=WrappedBlockState.getByString(paxxislbuh(cxaqjpbizihxfhv(),flow11));
						int flow12=0x798025eb^flow11;
						if(deepslateState!=null)
						{
							int flow13=0x45a9ee72^flow12;
							if(fallback==null)
							{
								int mixed1=eeeiwppwziotcobg(flow13,2040711530);
								if(ndgrxkgsbanuggor.ogamyvfeabhmxmlr(mixed1)!=498035026)
								{
									int flow14=0x3156629^mixed1;
									break;
								}
								while(true)
								{
									switch(ndgrxkgsbanuggor.zyrrjlwgnzsztevm(mixed1))
									{
										case 53491764:
										{
											int flow14=0x6a93cd9c^mixed1;
											return deepslateState;
										}
										case 370198223:
											return deepslateState;
										case 1949462537:
											continue;
										default:
											break resolve;
									}
								}
							}
							int flow14=0x242ebcdc^flow13;
							if((deepslateState.equals(fallback)?1:0)==(0x1e39989c^flow14))
							{
								int flow15=0x371fb82a^flow14;
								return deepslateState;
							}
							int flow15=0x7d644abb^flow14;
							if(ndgrxkgsbanuggor.ogamyvfeabhmxmlr(flow15)!=451842363)
							{
								eeeiwppwziotcobg(flow15,603805988);
								break;
							}
							flow10=0x2ca513b6^flow15;
						}
						else
						{
							int mixed1=eeeiwppwziotcobg(flow12,995218199);
							if(ndgrxkgsbanuggor.ogamyvfeabhmxmlr(mixed1)!=662227242)
							{
								eeeiwppwziotcobg(mixed1,72323622);
								break;
							}
							flow10=0xb17d8b4^mixed1;
						}
					}
					else
					{
						int mixed1=eeeiwppwziotcobg(flow9,2103394823);
						if(ndgrxkgsbanuggor.ogamyvfeabhmxmlr(mixed1)!=1893732200)
						{
							int flow11=0x4ebc8aee^mixed1;
							break;
						}
						flow10=eeeiwppwziotcobg(mixed1,1105510524);
					}
					return WrappedBlockState.getByString(paxxislbuh(vsdhjvxgvtoneye(),flow10));
				}
			}
		}
		throw new RuntimeException();
	}
	// Decodes a string by XOR with the seed's digits and the static key
	public static String paxxislbuh(byte[] data, int seed) 
	{
		final byte[] keyBytes=Integer.toString(seed).getBytes();
		for(int index=0;index<data.length;index++)
		{
			data[index]^=keyBytes[index%keyBytes.length];
			data[index]^=skyklipkym[index%skyklipkym.length];
		}
		return new String(data,StandardCharsets.UTF_16);
	}
	private static byte[] difveipbwiqapxy() 
	{
		return new byte[]{
				93, 38, 65, 55, 94, 105, 18, 124, 2, 107, 84, 48, 101, 42, 73, 10, 80, 116, 111, 106, 19, 100,
				81, 73, 127, 17, 1, 99, 102, 40, 57, 100, 96, 66, 57, 71, 105, 33, 26, 62, 23, 43, 75, 57, 28, 44, 82,
				17, 68, 104, 113, 99, 81, 49, 29, 124, 106, 114, 42, 45, 14, 35, 29, 72, 48, 63, 73, 59, 126, 102, 108,
				69, 66, 105, 91, 44, 38, 7, 20, 100, 48, 1, 124, 120, 69, 1, 127, 5, 36, 12, 44, 124, 71, 127, 74, 122,
				89, 72, 91, 40, 15, 33, 36, 116, 69, 107, 116, 45, 85, 99, 30, 6, 111, 68, 43, 64, 75, 106, 82, 107, 58
		};
	}
	private static byte[] vsdhjvxgvtoneye()
	{
		return new byte[]{
				-110, -22, 117, 107, 105, 48, 32, 39, 54, 59, 101, 96, 81, 105, 126, 91, 98, 39, 91, 43, 34,
				109, 101, 11, 72, 85, 51, 57, 82, 115, 8, 50
		};
	}
	private static byte[] kmqqxghnrnhrzrx()
	{
		return new byte[]{
				-110, -31, 112, 104, 111, 54, 33, 35, 51, 54, 101, 107, 84, 106, 120, 93, 99, 35, 94, 38, 34,
				102, 96, 26, 78, 78, 50, 32
		};
	}
	private static byte[] xsyrkmfijxbvsme()
	{
		return new byte[]{
				-106, -24, 117, 111, 103, 57, 33, 35, 58, 59, 101, 103, 80, 97, 112, 88, 97, 42, 90, 47, 39,
				107, 104, 17, 76, 73, 57, 36
		};
	}
	private static byte[] cxaqjpbizihxfhv() {
		return new byte[]{
				-110, -23, 117, 109, 102, 55, 43, 32, 59, 63, 100, 103, 82, 96, 126, 82, 98, 43, 94, 46, 39,
				105, 105, 29, 70, 76, 56, 48, 86, 126, 14, 48, 87, 30, 11, 26, 88, 78, 46, 109, 47, 121, 114, 110, 37,
				109, 98, 86, 115, 60, 70, 59, 99, 124, 44, 41
		};
	}
	private static int eeeiwppwziotcobg(int value, int mask) 
	{
		return mask^value;
	}
	private static <T extends Throwable>RuntimeException rethrow$(Throwable thrown)throws T
	{
		throw(T)thrown;
	}
	private static final class ScanSignature 
	{
		private final UUID worldId;
		private final int eyeBlockX;
		private final int eyeBlockY;
		private final int eyeBlockZ;
		private final int yawBucket;
		private final int pitchBucket;
		private static int _7vRkCHmPyI=0;
		private transient int XvxQ1e5Q5U;
		private static String eymtixmgtw=ByteBuffer.wrap(bnvrajcyjelcytq()).asCharBuffer().toString();

		static
		{
			_7vRkCHmPyI=0xde7e0b68^new Random(-2512548101571234672L).nextInt();
		}

		private ScanSignature(UUID worldId, int eyeBlockX, int eyeBlockY, int eyeBlockZ, int yawBucket, int pitchBucket, int flowKey) 
		{
			int flow1=0x6973f194^0x26701c24;
			dvuntyhfbdqkswzp(flow1,796414829);
			int flow2=0xf33e822^(0x31a0652^Integer.parseInt("1817333933"));
			XvxQ1e5Q5U=0x5beae04f^_7vRkCHmPyI;
			while(true)
			{
				switch(ndgrxkgsbanuggor.zyrrjlwgnzsztevm(flow2))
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
				int flow3=0x3eec1386^flow2;
				this.worldId=worldId;
				int flow4=0xc85242f^flow3;
				this.eyeBlockX=eyeBlockX;
				int flow5=0x75877700^flow4;
				this.eyeBlockY=eyeBlockY;
				int flow6=0x10aaecf3^flow5;
				this.eyeBlockZ=eyeBlockZ;
				int flow7=0xd68bbdf^flow6;
				this.yawBucket=yawBucket;
				int flow8=0x66f29715^flow7;
				this.pitchBucket=pitchBucket;
				int flow9=0x1be4e747^flow8;
				return;
			}
		}
		@Override
		public boolean equals(Object other) 
		{
			try
			{
				int flow0=0x14b7ce16^(0x56f645b6^(0x30978a59^0x275a42d6));
				if(this==other)
				{
					return ((byte)(0x79b82f2f^(0x2c346c01^flow0))&1)!=0;
				}
				int mixed=dvuntyhfbdqkswzp(flow0,1473417553);
				outer:
				{
					if(ndgrxkgsbanuggor.ogamyvfeabhmxmlr(mixed)==318149616)
					{
						int mixed1=dvuntyhfbdqkswzp(mixed,578903443);
						int mixed2;
						if(other==null)
						{
							while(true)
							{
								switch(ndgrxkgsbanuggor.zyrrjlwgnzsztevm(mixed1))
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
								if(ndgrxkgsbanuggor.ogamyvfeabhmxmlr(mixed1)!=1625693219)
								{
									int flow1=0x1a607f^mixed1;
									break outer;
								}
								mixed2=dvuntyhfbdqkswzp(mixed1,41652802);
								break;
							}
							return ((byte)(0x6e6751c6^mixed2)&1)!=0;
						}
						int flow1=0x65ed6c60^mixed1;
						if(getClass()!=other.getClass())
						{
							mixed2=0x2b55b24b^flow1;
							return ((byte)(0x6e6751c6^mixed2)&1)!=0;
						}
						int mixed3=dvuntyhfbdqkswzp(flow1,1929149917);
						if(ndgrxkgsbanuggor.ogamyvfeabhmxmlr(mixed3)!=-1099631999)
						{
							dvuntyhfbdqkswzp(mixed3,1539849643);
						}
						else
						{
							int mixed4=dvuntyhfbdqkswzp(mixed3,1061199875);
							ScanSignature signature=(ScanSignature)other;
							int flow2=0x11a294b0^mixed4;
							if(eyeBlockX!=signature.eyeBlockX)
							{
								return ((byte)(0x99d1ce3^(0x10b1b600^flow2))&1)!=0;
							}
							int flow3=0x489d459f^flow2;
							if(ndgrxkgsbanuggor.ogamyvfeabhmxmlr(flow3)!=-1919976478)
							{
								int flow4=0x3db74c87^flow3;
							}
							else
							{
								compare:
								while(true)
								{
									switch(ndgrxkgsbanuggor.zyrrjlwgnzsztevm(flow3))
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
									int mixed5=dvuntyhfbdqkswzp(flow3,129023180);
									if(ndgrxkgsbanuggor.ogamyvfeabhmxmlr(mixed5)!=578777154)
									{
										dvuntyhfbdqkswzp(mixed5,675892723);
										break;
									}
									int mixed6=dvuntyhfbdqkswzp(mixed5,118712846);
									if(eyeBlockZ!=signature.eyeBlockZ)
									{
										return ((byte)(0x1c675ee^(0x429af1e8^mixed6))&1)!=0;
									}
									int flow4=0x2a50104f^mixed6;
									if(ndgrxkgsbanuggor.ogamyvfeabhmxmlr(flow4)!=1214554699)
									{
										while(true)
										{
											switch(ndgrxkgsbanuggor.zyrrjlwgnzsztevm(flow4))
											{
												case 193476161:
												{
													int flow5=0x50a37b2^flow4;
													break;
												}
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
									int mixed7=dvuntyhfbdqkswzp(flow5,1305649430);
									if(ndgrxkgsbanuggor.ogamyvfeabhmxmlr(mixed7)!=-2060478805)
									{
										int flow6=0x1ca3512e^mixed7;
										break;
									}
									int mixed8=dvuntyhfbdqkswzp(mixed7,159175615);
									if(pitchBucket!=signature.pitchBucket)
									{
										return ((byte)(0x4db2d22a^(0x346bf340^mixed8))&1)!=0;
									}
									int mixed9=dvuntyhfbdqkswzp(mixed8,583470107);
									if(ndgrxkgsbanuggor.ogamyvfeabhmxmlr(mixed9)!=-655266934)
									{
										int flow6=0x37188e8a^mixed9;
										break;
									}
									while(true)
									{
										switch(ndgrxkgsbanuggor.zyrrjlwgnzsztevm(mixed9))
										{
											case 9052948:
											{
												int flow6=0x761f1746^mixed9;
												break;
											}
											case 203837313:
												break;
											case 906108590:
												continue;
											default:
												break compare;
										}
										return worldId.equals(signature.worldId);
									}
								}
							}
						}
					}
					else
					{
						int flow1=0x6e587185^mixed;
					}
				}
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
			int hash=worldId.hashCode();
			int flow1=0x1498a864^flow0;
			int result1=(byte)(0x591db36d^flow1)*hash+eyeBlockX;
			int flow2=0x644e388d^flow1;
			int result2=(byte)(0x3d538be0^flow2)*result1+eyeBlockY;
			int flow3=0x3aa4399d^flow2;
			int result3=(byte)(0x7f7b27d^flow3)*result2+eyeBlockZ;
			int flow4=0x7cbdc171^flow3;
			int result4=(byte)(0x7b4a730c^flow4)*result3+yawBucket;
			int flow5=0x28102f82^flow4;
			int result5=(byte)(0x535a5c8e^flow5)*result4+pitchBucket;
			int flow6=0x3ed199a^flow5;
			return result5;
		}
		// Reads length and offset from the header, then XOR-decodes that slice of the string table
		public static String ifacqhjcfw(byte[] data, int seed) 
		{
			final byte[] keyBytes=Integer.toString(seed).getBytes();
			int length=(data[0]&0xff)<<24|(data[1]&0xff)<<16|(data[2]&0xff)<<8|data[3]&0xff;
			int offset=(data[4]&0xff)<<24|(data[5]&0xff)<<16|(data[6]&0xff)<<8|data[7]&0xff;
			byte[] chars=eymtixmgtw.substring(offset,offset+length).getBytes(StandardCharsets.UTF_16BE);
			for(int index=0;index<chars.length;index++)
			{
				chars[index]^=keyBytes[index%keyBytes.length];
			}
			return new String(chars,StandardCharsets.UTF_16BE);
		}
		private static byte[] bnvrajcyjelcytq()
		{
			return new byte[0];
		}
		private static int dvuntyhfbdqkswzp(int a, int b) 
		{
			return a^b;
		}
		private static <T extends Throwable>RuntimeException rethrow$(Throwable thrown)throws T
		{
			throw(T)thrown;
		}
	}
}
