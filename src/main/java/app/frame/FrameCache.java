/*
 * Keeps up to capacity parsed Frame objects built from one BinFile, which is read whole at
 * construction, and draws the most recently selected one. selectFrame returns the current frame or
 * a cached one, or else parses a new one into a free slot, replacing slots in turn once all are
 * full. The static helpers rewrite the PLTE chunk of an in-memory PNG, making it grey, one flat
 * colour or swapping listed colours. They then recompute that chunk's CRC and decode the result,
 * and BinFile uses them for palette variants.
 */
package app.frame;

import app.bin.BinFile;

import javax.microedition.lcdui.Image;

/**
 * 帧缓存
 *
 */
public class FrameCache {

	private Frame[] frames;//帧缓存列表
	private int capacity=0;//容量
	/**
	 * Replacement goes by position, not by use: slots 0,1,…,capacity-1, then back to 0.
	 */
	private int nextSlot=0;//缓存已满时下次写入的位置
	/**
	 * While this is null, getOriginX returns -1 and getWidth and getHeight return 0.
	 */
	private Frame current;//缓存中最新的一个
	private BinFile bin=null;//对应的bin文件

//================================================================================================
	/**
	 * 构造，需指定bin文件名与容量
	 * @param fileName
	 * @param capacity 缓存容量
	 */
	public FrameCache(String fileName, int capacity) {
		try {
			bin = new BinFile(fileName);
			bin.closeStream();
		} catch (Exception ex) {
			(new StringBuffer("error when new SimpleGroups's binData!")).append(ex.getMessage()).toString();
		}
		this.capacity = capacity;
		frames = new Frame[this.capacity];
		current = null;
	}

	/**
	 * 绘制帧
	 * @param refX 参考x
	 * @param refY 参考y
	 * @param refFlag
	 * @param over
	 */
	public final void draw(int refX,int refY,int refFlag,boolean over){
		if (current==null) return;
		current.draw(refX,refY,refFlag,over);
	}
	
	/**
	 * 在固定位置(42,-25)绘制当前帧，参数均不使用
	 * @param refX
	 * @param refY
	 * @param refFlag
	 * @param flag
	 */
	public final void drawFixed(int refX,int refY,int refFlag,int flag){
		if (current==null) return;
		current.draw(42,-25, 0, false);
	}

	/**
	 * 当前缓存中最新的帧的原点x坐标
	 * @return
	 */
	public final int getOriginX(){
		if (current != null) {
			return current.originX;
		} else {
			return -1;
		}
	}

	/**
	 * 当前缓存中最新的帧的宽
	 * @return
	 */
	public final int getWidth(){
		if (current!=null) return current.width;
		return 0;
	}

	/**
	 * 当前缓存中最新的帧的高
	 * @return
	 */
	public final int getHeight(){
		if (current!=null) return current.height;
		return 0;
	}

	/**
	 * 选择并加载帧
	 * @param frameId
	 * @return
	 */
	public final Frame selectFrame(int frameId){
		//是不是当前最新的一帧
		if (current!=null&&current.frameId==frameId){
			return current;
		}
		//是不是cache中已有的一帧
		for (int i=0;i<capacity; ++i){
			if (frames[i]!=null&&frames[i].frameId==frameId){
				current=frames[i];
				return current;
			}
		}
		//cache中有空位则分配
		for (int i=0;i<capacity; ++i){
			if (frames[i]==null){
				frames[i]=new Frame(frameId);
				// The frame is parsed from the bin's in-memory data, starting at that frame's
				// entry in the offset table.
				frames[i].load(bin.getData(), bin.getOffset(frameId));
				current=frames[i];
				return current;
			}
		}
		//cache已满的情况
		current=null;
		// Cache full: the frame at nextSlot is reset and replaced however recently it was used, so
		// with capacity 3 misses fill slots 0,1,2,0 and so on.
		current=new Frame(frameId);
		current.load(bin.getData(), bin.getOffset(frameId));
		frames[nextSlot].reset();//清理写入位置上的旧帧
		frames[nextSlot]=null;
		frames[nextSlot]=current;//新的帧写入被替换的位置
		nextSlot++;//写入位置后移，如果到顶了就又从0开始轮转
		nextSlot=nextSlot%capacity;
		return current;
	}

	public FrameCache(){}
	
//======================================================================================================
	public static Image toGrayImage(byte[] src) {
		// Filled by findPaletteChunk: [0] start of palette data, [1] position of its CRC, [2]
		// number of colours.
		int[] paletteInfo={0,0,0};
		findPaletteChunk(src,paletteInfo);
		int colorCount=paletteInfo[2]; //调色板总颜色数量
		int offset = paletteInfo[0]; //第一个RGB颜色索引
		for (int i = 0; i < colorCount;++i) {
			// Integer mean, e.g. (30,60,91) gives 181/3=60; it never exceeds 255, so the byte cast
			// keeps it.
			int gray = ( (src[offset] & 0xFF) + (src[offset + 1] & 0xFF) +
						 (src[offset + 2] & 0xFF)) / 3;
			byte b=(byte) gray;
			src[offset] = b;
			src[offset + 1] = b;
			src[offset + 2] = b;

			offset+=3;
		}
		fixCrc(src, paletteInfo);

		Image img=null;
		try{
			img = Image.createImage(src, 0, src.length);
		}catch(Exception ex){
			System.out.println("getGrayImage  &&  "+ex.toString());
		}
		return img;
	}

	/**
	 * 将调色板中所有颜色替换为指定颜色
	 */
	public static Image recolorImage(byte[] src,int color){
		int[] paletteInfo={0,0,0};
		findPaletteChunk(src,paletteInfo);
		
		int colorCount=paletteInfo[2]; //调色板总颜色数量
		int offset = paletteInfo[0]; //第一个RGB颜色索引
		for (int i = 0; i < colorCount;++i) {
			// Splits 0xRRGGBB into bytes; 0xFF8000 writes FF,80,00 into every palette entry.
			src[offset] = (byte)(color >> 16);
			src[offset + 1] = (byte)(color >> 8);
			src[offset + 2] = (byte)color;

			offset+=3;
		}

		
		fixCrc(src, paletteInfo);
		
		Image img=null;
		try{
			img = Image.createImage(src, 0, src.length);
		}catch(Exception ex){
			System.out.println("getGrayImage  &&  "+ex.toString());
		}
		return img;
	}

	public static Image remapPalettedImage(byte[] src,int[] oldColors,int[] newColors){
		int[] paletteInfo={0,0,0};
		findPaletteChunk(src,paletteInfo);
		
		// Pairs are applied in order to the already changed palette, so a colour produced by one
		// pair can be changed again by a later one; newColors must be at least as long as
		// oldColors.
		for(int i=0; i<oldColors.length; i++){
			replaceRgb(src,paletteInfo,oldColors[i],newColors[i]);
		}
		
		fixCrc(src, paletteInfo);

		Image img=null;
		try{
			img = Image.createImage(src, 0, src.length);
		}catch(Exception ex){
			System.out.println("getPalettedImage  &&  "+ex.toString());
		}
		return img;		
	}
	public static Image replaceColorImage(byte[] src,int oldColor,int newColor){
		int[] paletteInfo={0,0,0};
		findPaletteChunk(src,paletteInfo);
		replaceRgb(src,paletteInfo,oldColor,newColor);
		fixCrc(src, paletteInfo);
		
		Image img=null;
		try{
			img = Image.createImage(src, 0, src.length);
		}catch(Exception ex){
			System.out.println("getPalettedImage  &&  "+ex.toString());
		}
		return img;
	}

	//========================================private===================================
	private static void findPaletteChunk(byte[] data, int[] paletteInfo) {
		// Walks the chunks after the 8-byte PNG signature. Each chunk is a 4-byte length, a 4-byte
		// type, the data and a 4-byte CRC, so the next one starts at pos+length+12. The loop only
		// ends at a PLTE chunk, so data without one runs off the array and throws.
		final char[] HEADER_PLTE=new char[]{'P', 'L', 'T', 'E'};

		final int HEADER=8;
		final int PLTE=4;

		int pos=HEADER;//跳过PNG文件签名

		boolean isPLTE;
		for(;;){
			isPLTE=true;
			for(int j=0; j<PLTE; j++){
				//块类型位于4字节的长度字段之后
				if(data[j+pos+HEADER_PLTE.length]!=HEADER_PLTE[j]){
					isPLTE=false;
					break;
				}
			}
			if(isPLTE){
				break;
			}

			pos+=readInt32(data, pos)+HEADER+4;
		}
		int pltePos=pos;

		int chunkDataLen=readInt32(data, pltePos);
		
		// A 48-byte palette gives 16 colours, with data at pltePos+8 and the CRC at pltePos+56.
		paletteInfo[2]=chunkDataLen/3;
		paletteInfo[0]=pltePos+HEADER;//需要修改的调色板数据开始索引
		paletteInfo[1]=pltePos+HEADER+chunkDataLen;//4字节的crc数据开始索引
	}

	private static int readInt32(byte[] data, int pos) {
		int res=0;
		res=res | (data[pos]&0xFF)<<24;
		res=res | (data[pos+1]&0xFF)<<16;
		res=res | (data[pos+2]&0xFF)<<8;
		res=res | (data[pos+3]&0xFF)<<0;
		return res;
	}


	private static void replaceRgb(byte[] data, int[] paletteInfo, int oldColor,
								   int newColor) {
		byte rr,gg,bb;
		rr=(byte)(oldColor>>16);
		gg=(byte)(oldColor>>8);
		bb=(byte)oldColor;
		// Stops at the first matching entry, so later entries with the same colour keep it.
		for(int i=0,pos=paletteInfo[0],len=paletteInfo[2]; i<len; i++,pos+=3){
			if (rr==data[pos]&&gg==data[pos+1]&&bb==data[pos+2]){
				data[pos] = (byte)(newColor >> 16);
				data[pos + 1] = (byte)(newColor >> 8);
				data[pos + 2] = (byte)newColor;
				break;
			}
		}
	}

	private static void fixCrc(byte[] data, int[] paletteInfo) {

		final int PLTE_CHUNK_CONST=4;//the 'PLTE' flag takes 4 byte before actual data content

		// The CRC covers the chunk type and data but not the length field, so it starts 4 bytes
		// before the palette data.
		int offset=paletteInfo[0]-PLTE_CHUNK_CONST;//crc计算从块类型开始
		int length=paletteInfo[2]*3+PLTE_CHUNK_CONST;
		

		/* Table of CRCs of all 8-bit messages. */
		int[] crc_table = new int[256];

		/* Make the table for a fast CRC. */
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++) {
				if ( (c & 1) == 1) {
					c = 0xEDB88320 ^ (c >>> 1);
				}
				else {
					c = c >>> 1;
				}
			}
			crc_table[n] = c;
		}
		// Standard CRC-32 as used by PNG: reflected polynomial 0xEDB88320, start value all ones
		// and a final inversion; the table is rebuilt on every call.
		int c = 0xffffffff;

		for (int n = offset; n < offset + length; n++) {
			c = crc_table[ (c ^ data[n]) & 0xff] ^ (c >>> 8);
		}


		c^=0xffffffff;

		int crc=c;

		// Stored big-endian over the chunk's old CRC, so it matches the edited palette.
		data[paletteInfo[1]]=(byte)(crc>>>24);
		data[paletteInfo[1]+1]=(byte)(crc>>16);
		data[paletteInfo[1]+2]=(byte)(crc>>8);
		data[paletteInfo[1]+3]=(byte)(crc);

	}
	
	
}
