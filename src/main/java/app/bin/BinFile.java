/*
 * Loads a frame resource whose stored bytes are all raised by a bias kept in its first byte, and
 * turns its frames into images. The header holds the bias, an entry count and a table of offsets.
 * The last offset marks the end of the frame data, so frame i spans offsets[i] to offsets[i+1].
 * The one-argument constructor reads all frame data into memory. The three-argument one reads only
 * the data before a given entry and may set up a small least-recently-used image cache. Images
 * come from the in-memory data through getImage and getRawImage, optionally recoloured or faded,
 * or from a stream opened with openFrame and then read frame after frame with readNextImage.
 */
package app.bin;

import app.core.draw.SpriteDraw;
import app.frame.FrameCache;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import game.screen.MainScreen;

/**
 * 精灵资源文件
 *
 */
public final class BinFile {

	/**
	 * Entry count after removing the bias; the last entry is the end of the data, so only
	 * frameCount-1 frames can be decoded.
	 */
	private int frameCount=0;//总帧数
	private int[] offsets;//该bin的每一帧的偏移量
	private byte[] data;//预加载的帧数据
	private int preloadCount=0;//帧的预加载数量
	private String fileName;//文件名

	/**
	 * Zero disables the cache, and getCachedImage then decodes on every call.
	 */
	private short cacheSize=0;//缓存数量
	private short cacheKeys[];//缓存帧
	/**
	 * Use rank per slot, kept as a permutation of 0..cacheSize-1: 0 marks the least recently used
	 * slot and cacheSize-1 the most recent.
	 */
	private short cacheOrder[];//缓存帧使用顺序
	private Image cachedImages[];
	private byte cachePalettes[];
	private int cacheAlphas[];

	/**
	 * Read from the first byte and subtracted from every stored data byte, from the entry count
	 * and, multiplied by the entry index, from each offset.
	 */
	private int byteBias=0;//每个字节的偏移修正值

	private DataInputStream stream=null;//以流读帧
	private int currentIndex;//流中当前读取的帧序号

	public Image currentImage;//当前帧图片

//========================================init===================================================

	/**
	 * 读取全部帧数据的构造
	 * @param fileName
	 * @throws IOException
	 */
	public BinFile(String fileName) throws IOException {
		this.fileName=fileName;
		preloadCount=0;
		cacheSize=0;
		stream=new DataInputStream("".getClass().getResourceAsStream("/"+fileName));

		readHeader();
		// The last offset is the total data length, so this reads exactly the frame data that
		// follows the header.
		data=new byte[offsets[frameCount - 1]];
		stream.readFully(data);
		// Byte arithmetic wraps, so a stored 3 with bias 5 becomes -2, i.e. 0xFE.
		for(int i=0; i<data.length; i++) {
			data[i]-=this.byteBias;
		}
		currentIndex=0;
		stream.close();
		new StringBuffer("Bin Files ").append(fileName).append(" OK").toString();
	}

	/**
	 * 预加载部分帧数据并建立图片缓存的构造
	 * @param fileName
	 * @param headerPreloadCount
	 * @param cacheSize
	 * @throws IOException
	 */
	public BinFile(String fileName, int headerPreloadCount, int cacheSize) throws IOException {
		this.fileName=fileName;
		preloadCount=headerPreloadCount;
		this.cacheSize=(short)cacheSize;

		stream=new DataInputStream("".getClass().getResourceAsStream("/"+fileName));

		readHeader();
		new StringBuffer("Bin Files ").append(fileName).append(" OK").toString();
	}

//=============================================public====================================================

/**
 * 预加载的帧数据
 * @return
 */
	public final byte[] getData(){
		return this.data;
	}

	/**
	 * 帧的数据偏移
	 * @param index
	 * @return
	 */
	public final int getOffset(int index){
		if (index >= 0 && index < frameCount) {
			return offsets[index];
		} else {
			return -1;
		}
	}

	/**
	 * 打开指定帧对应的图片流
	 * @param index 帧序号
	 * @return
	 * @throws IOException
	 */
	public final DataInputStream openFrame(int index) throws IOException {
		closeStream();
		stream = new DataInputStream("".getClass().getResourceAsStream("/" + fileName));
		// With 10 entries and a frame offset of 500, this skips (10<<2)+3+500 = 543 bytes.
		stream.skip( (this.frameCount << 2) + 3 + offsets[index]);//总帧数(2b)+每一帧的偏移一共(4b*帧数)+修正字节偏移(1b)
		// readNextImage uses this index to size the frame it reads and then advances it.
		this.currentIndex = index;
		return stream;
	}

	/**
	 *关闭该帧对应的流缓存
	 *不是终结方法
	 */
	public final void closeStream() {
		try{
			this.stream.close();
		}catch(Exception ex){}
		this.stream=null;
	}

	/**
	 * Reads the frame at currentIndex from the open stream, removes the bias, decodes it and
	 * advances currentIndex, so repeated calls walk consecutive frames. A zero-length frame gives
	 * null but still advances, and any exception, checked or not, passes out unchanged through
	 * sneakyThrow.
	 */
	public final Image readNextImage() {
		try {
			Image img = null;
			int imgLen = offsets[currentIndex + 1] - offsets[currentIndex];
			if (imgLen > 0) {
				byte[] imgData = new byte[imgLen];
				stream.readFully(imgData);
				for(int i=0; i<imgData.length; i++) {
					imgData[i]-=this.byteBias;
				}
				img = Image.createImage(imgData, 0, imgData.length);
			}
			currentIndex++;
			return img;
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	/**
	 * 清缓存(没有在方法内实例化，常规内存分配)
	 */
	public final void clearCache() {
		currentImage = null;
		// Each slot gets key -1 and an order equal to its position, so the orders are distinct and
		// slot 0 is replaced first.
		for (short i = 0; i < this.cacheSize;) {
			this.cacheKeys[i] = -1;
			this.cacheOrder[i] = i;
			this.cachePalettes[i] = -1;
			this.cacheAlphas[i] = -1;
			this.cachedImages[i] = null;
			i++;
		}
	}
	
	public final Image getImage(int index, byte palette, int alphaPercent) {		
		return getCachedImage(index, palette, alphaPercent);
	}

	public final Image getRawImage(int index) {
		
		return getCachedImage(index, (byte) -1, 100);
	}

	/**
	 * A hit needs frame, palette and alpha all equal. On a miss the frame is decoded into the slot
	 * with order 0, the least recently used one, and either way that slot is then made most
	 * recent.
	 */
	private Image getCachedImage(int index, byte palette, int alphaPercent) {
		currentImage = null;
		if (this.cacheSize > 0) {
			short slot = 0;
			for (; slot < this.cacheSize; slot++) {				
				if (this.cacheKeys[slot] == index && this.cachePalettes[slot] == palette &&this.cacheAlphas[slot] == alphaPercent) {
					break;
				}
			}
			if (slot >= this.cacheSize) {
				for (slot = 0; slot < this.cacheSize; slot++) {
					if (this.cacheOrder[slot] == 0) {
						break;
					}
				}
				if (slot >= this.cacheSize) {
					slot = 0;//没有最久未用的位置时使用第一个
				}
				this.cachedImages[slot] = decodeImage(index, palette, alphaPercent);
				this.cacheKeys[slot] = (short) index;
				this.cachePalettes[slot] = palette;
				this.cacheAlphas[slot] = alphaPercent;
			}

			// Promote the slot by setting its order above all others, then lowering every order
			// above its old value. With orders [0,1,2] and slot 0 used, slot 0 goes to 3 and then
			// 2, and the others drop, giving [2,0,1].
			short previousOrder = this.cacheOrder[slot];
			this.cacheOrder[slot] = this.cacheSize;
			for (short i = 0; i < this.cacheSize; i++) {
				if (this.cacheOrder[i] > previousOrder) {
					this.cacheOrder[i]--;
				}
			}
			currentImage = this.cachedImages[slot];
		}
		else {
			currentImage = decodeImage(index, palette, alphaPercent);
		}
		return currentImage;
	}

	/**
	 * A negative palette decodes straight from the shared data. Any other palette works on a copy,
	 * because the recolouring helpers rewrite the buffer they get. Palette 100 means grey, and
	 * other values index MainScreen.recolorTables, whose mode picks the helper; an unknown mode
	 * leaves null. Exceptions are caught, and whatever img held at that point is returned.
	 */
	private Image decodeImage(int index, byte palette, int alphaPercent) {
		Image img = null;
		try {
			int start = offsets[index];
			int len = offsets[index + 1] - offsets[index];
			if (len == 0) {
				return null;
			}
			if (palette < 0) {
				img = Image.createImage(this.data, start, len);
			} else {
				byte[] buffer = new byte[len];
				System.arraycopy(this.data, start, buffer, 0, len);
				if (palette == 100) {
					img = FrameCache.toGrayImage(buffer);
				} else {
					switch (MainScreen.recolorTables[palette].mode) {
						case 0:
							img = FrameCache.replaceColorImage(buffer, 0, MainScreen.recolorTables[palette].color);
							break;
						case 1:
							img = FrameCache.remapPalettedImage(buffer, 
									MainScreen.recolorTables[palette].oldColors, MainScreen.recolorTables[palette].newColors);
							break;
						case 2:
							img = FrameCache.recolorImage(buffer, MainScreen.recolorTables[palette].color);
							break;

						default:
							break;
					}
				}
			}
			// 100 means fully opaque; any other percentage is passed to SpriteDraw.scaleAlpha.
			if (alphaPercent != 100) {
				img = SpriteDraw.scaleAlpha(img, alphaPercent);
			}
		} catch (Exception ex) {
			(new StringBuffer("ERR ")).append(this.fileName).toString();
			(new StringBuffer("createRawTemp @ ")).append(index).toString();
		}
		return img;
	}


/**
 * 读取bin文件的文件头，赋初值的部分
 * @throws IOException
 */
	private void readHeader() throws IOException {
		// Header is 1 bias byte, a 2-byte count and 4-byte offsets. With bias 5 and a stored count
		// of 12 there are 7 entries, and a stored offset 1015 at entry 3 becomes 1015-5*3=1000.
		currentIndex=0;
		this.byteBias=stream.readUnsignedByte();
		this.frameCount=stream.readUnsignedShort()-this.byteBias;
		this.offsets=new int[frameCount];
		for(int i=0; i<this.frameCount; i++) {
			this.offsets[i]=stream.readInt()-this.byteBias*i;
		}

		if (this.preloadCount <= 0) {
			return;
		}

		// Only entries before preloadCount are read into data, and offsets[preloadCount] must
		// exist, so preloadCount must be below frameCount.
		data=new byte[this.offsets[this.preloadCount]];
		this.stream.readFully(data);
		for(int i=0; i<data.length; i++) {
			data[i]-=this.byteBias;
		}

		if (this.cacheSize>0) {
			this.cachedImages = new Image[this.cacheSize];
			this.cacheKeys = new short[this.cacheSize];
			this.cacheOrder = new short[this.cacheSize];
			this.cachePalettes = new byte[this.cacheSize];
			this.cacheAlphas = new int[this.cacheSize];
			clearCache();
		}
		// The stream stays open, positioned at the first frame that was not preloaded, matching
		// currentIndex.
		this.currentIndex=this.preloadCount;

	}

	/**
	 * 不经声明地重新抛出异常
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is erased, so the cast is unchecked and the original Throwable is thrown as it is,
		// checked or not. The return type only lets callers write throw sneakyThrow(ex).
		throw (T) thrown;
	}

}
