/*
 * Holds a fixed-size byte array that is filled forward from a write position and consumed from a
 * read position, and the bytes between the two positions are the unread data. Writers append with
 * write and readers advance setPosRead. Once needCompact reports that over half the array has been
 * consumed, or the flag was set, compact slides the unread bytes back to the start. The lock
 * methods wrap a ReentrantLock that callers must take themselves, since no method here locks
 * internally.
 */
package syririo.util;

import java.util.concurrent.locks.ReentrantLock;

public class EyeBuffer 
{
	public byte mBuffer[] = null;	// 数据缓冲区
	public int mPosRead = 0;		// 读的位置
	public int mPosWrite = 0;		// 写的位置
	public ReentrantLock mLocker = null;
	
	////////////////////////////////////////////////////////////////
	public EyeBuffer(int size)
	{
		assert(size > 0);
		
		mBuffer = new byte[size];
		mLocker = new ReentrantLock();

		mPosRead = 0;
		mPosWrite = 0;
		mNeedCompact = false;
	}

	public byte[] array()
	{
		return mBuffer;
	}
	
	public int capacity()
	{
		return ((mBuffer == null) ? 0 : mBuffer.length);
	}
	
	// 数据读取的位置
	public int posRead()
	{
		return mPosRead;
	}
	
	public void setPosRead(int pos)
	{
		mPosRead = pos;
		if ( mPosRead < 0 )
		{
			mPosRead = 0;
		}
		
		// Clamping keeps 0 <= read <= write, so write minus read never goes negative.
		if ( mPosRead > mPosWrite )
		{
			mPosRead = mPosWrite;
		}
	}
	
	// 可以写数据的开始位置
	public int posWrite()
	{
		return mPosWrite;
	}
	
	public void clear()
	{
		mPosRead = 0;
		mPosWrite = 0;
		mNeedCompact = false;
	}

	public void lock()
	{
		if ( mLocker != null )
		{
			mLocker.lock();
		}
	}
	
	public boolean trylock()
	{
		return ( mLocker == null ) ? false : mLocker.tryLock();
	}
	
	public void unlock()
	{
		if ( mLocker != null )
		{
			mLocker.unlock();
		}
	}
	
	// 是否还能写入指定长度的数据
	public boolean canWriteMore(int size)
	{
		boolean result = false;
		if ( size > 0 && mBuffer != null )
		{
			int maxLen = mBuffer.length;
			int newPosWrite = mPosWrite + size;
			// newPosWrite > 0 rejects int overflow. For example, write 10 plus size 5 in a 16-byte
			// array gives 15 and is allowed, while size 7 gives 17 and is refused.
			if ( newPosWrite <= maxLen && newPosWrite > 0 )
			{
				result = true;
			}
		}
		
		return result;
	}
	
	// 将data指定的数据写入到数据缓冲区
	public boolean write(byte[] data, int offset, int size)
	{
		boolean result = false;
		if ( (data != null) && (offset >= 0) && (size > 0) 
				&& ( (offset + size) <= data.length ) )
		{
			boolean canWrite = canWriteMore(size);
			if ( canWrite )
			{
				// 写入数据
				System.arraycopy(data, offset, mBuffer, mPosWrite, size);
				mPosWrite += size;
				
				result = true;
			}
		}
		
		return result;
	}
	
	// 重新整理缓冲区
	public void compact()
	{
		if ( mBuffer == null ) return;
		
		int remaining = mPosWrite - mPosRead;
		if ( remaining > 0 )
		{
			// 移动数据
			System.arraycopy(mBuffer, mPosRead, mBuffer, 0, remaining);
			mPosWrite = remaining; 
			mPosRead = 0;
		}
		else
		{
			// 读和写指针都重置0
			mPosWrite = 0;
			mPosRead = 0;
		} 
		
		mNeedCompact = false;
	}

	// 判断是否应该紧缩一下
	public boolean needCompact()
	{
		boolean result = true;
		if ( mBuffer == null )
		{
			result = false;
		}
		else
		{
			if ( mNeedCompact )
			{
				result = true;
			}
			else
			{
				// 当已读的数据大于容量的一半时，就需要紧缩
				result = (mPosRead > mBuffer.length/2);
			}
		}
		
		return result;
	}
	
	public void setNeedCompact(boolean val)
	{
		mNeedCompact = val;
	}
	
	public boolean mNeedCompact = false;
}
