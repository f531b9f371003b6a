/*
 * Holds one parsed frame: an origin, a size and a list of parts. Each part is a small image from
 * one of two shared BinFiles, placed at an offset from the origin. load parses the record from a
 * byte array, draw fetches each part's image and hands it to SpriteDraw, and reset drops the
 * parsed arrays. rawBin and grayBin must be set before draw is called.
 */
package app.frame;

import app.bin.BinFile;
import app.core.draw.SpriteDraw;

public class Frame {
	
	private BinFile bin=null;//当前绘制所用的bin文件
	protected int frameId=0;//该帧在bin文件中的索引
	private int partCount;//该帧中的小图数量
	protected int originX;//原点x(左定位线)
	private int originY;//原点y(上定位线)
	protected int width;//帧宽
	protected int height;//帧高
	private int[] imageIds;//小图id，头4bit是翻转信息
	private int[] offsetXs;//相对于原点的x
	private int[] offsetYs;//相对于原点的y
	private int[] sources;//小图所在的资源索引（0为rawBin，100为grayBin)
	private int[] layers;//绘制层标记，0的小图在over时绘制，其余在非over时绘制

	public static BinFile rawBin;//原始的帧文件
	public static BinFile grayBin;//灰色的帧文件
		
	protected Frame(int frameId){
		this.frameId=frameId;
	}
	
	protected final void reset(){
		partCount=0;
		originX=0;
		originY=0;
		imageIds=null;
		offsetXs=null;
		offsetYs=null;
		bin=null;
		sources=null;		
		layers=null;		
	}
		
	protected final void draw(int refX,int refY,int refFlag,boolean over){
		// Parts are drawn from last to first. The over pass draws only layer-0 parts and the other
		// pass draws the rest, so calling draw with both values draws each part once.
		for (int i=partCount-1;i>=0;--i){
			int imageId=(imageIds[i] & 0xfff);//小图id高4bits是3个翻转位，1个保留位
			switch(sources[i]){
			case 0:
				bin=rawBin;
				break;
			case 100:
				bin=grayBin;
				break;
			}
			// The result comes back through bin.currentImage, which the next lines read; a null
			// there, from an empty frame, skips the part.
			bin.getRawImage(imageId);
			if (over){
				if (layers[i]==0&&bin.currentImage!=null) {
					SpriteDraw.drawPart(bin.currentImage, offsetXs[i], offsetYs[i], refX, refY,originX,originY,(imageIds[i]>>12)&0x7, refFlag);
				}
			}else{
				if (layers[i]!=0&&bin.currentImage!=null) {
					SpriteDraw.drawPart(bin.currentImage, offsetXs[i], offsetYs[i], refX, refY,originX,originY,(imageIds[i]>>12)&0x7, refFlag);
				}
			}
		}
	}

	
	/**
	 * Big-endian record: a part count (1 byte), then originX, originY, width and height (2 signed
	 * bytes each), then 8 bytes per part for id, source, layer, x and y offset. Two parts take
	 * 9+16=25 bytes. An unknown frame id gives offset -1, the first read throws, and the exception
	 * is swallowed with partCount left as it was.
	 */
	protected final void load(byte[] data,int offset){
		try{
			int index=offset;
			partCount=data[index]&0xff;index++;
			originX=readShortAsInt(data,index);index+=2;
			originY=readShortAsInt(data,index);index+=2;
			width=readShort(data,index);index+=2;
			height=readShort(data,index);index+=2;
			imageIds=new int[partCount];
			offsetXs=new int[partCount];
			offsetYs=new int[partCount];
			sources=new int[partCount];
			layers=new int[partCount];
			for (int i=0;i<partCount;++i){
				imageIds[i]=readShortAsInt(data,index);index+=2;
				sources[i]=data[index]&0xff;index++;
				layers[i]=data[index]&0xff;index++;
				offsetXs[i] = readShort(data, index);index+=2;
				offsetYs[i] = readShort(data, index);index+=2;
			}
		}catch(Exception ex){

		}
	}
	
	private static short readShort(byte[] data,int offset){
		// The value is sign-extended, so id 0xF005 becomes -4091. draw still gets 5 from the low
		// 12 bits and 7 from (>>12)&7, because the shift keeps the sign bits.
		return (short)((data[offset] << 8) | (data[offset + 1] & 0xFF));
	}
	private static int readShortAsInt(byte[] data,int offset){
		return readShort(data,offset);
	}

	public Frame(){}

}
