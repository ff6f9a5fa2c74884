package com.huawei.mcs.ability.net;

/**
 * Network enums plus package defaults: TCP as the default protocol and a timeout ladder from 500
 * ms up to 10 minutes.
 */
public final class NetConstant {

	/**
	 * 网络协议
	 *
	 */
	enum NetProtocol {
		Tcp, /* TCP request */
		Icmp, /* ICMP request */
		Http, /* HTTP request */
		System, /* system's network */
		Dummy, /* monitor specify state */
		;
	}

	/**
	 * 网络连接策略
	 *
	 */
	enum NetConnectPolicy {
		Default, /* default connect policy */
		Basic, /* poor connect policy */
		Any, /* all connect policy */
		;
	}

	/**
	 * 网络执行结果
	 *
	 */
	enum NetTaskResult {
		Success,
		Cancel,
		Progress,
		Fail,
		;
	}

	/**
	 * 设备网络连接类型
	 * 
	 *
	 */
	public enum NetType {
		WIFI, /* Wi-Fi */
		Mobile, /* 蜂窝网络对应的接口 */
		Bluetooth, /* 蓝牙 */
		Ether, /* 以太网 */
		Virtual, /* 虚拟网络接口 */
		Other, /* 其他 */
		None, /* 无网络 */
		Unknow, /* 获取失败 */
		;
	}

	/**
	 * 网络子类型
	 * 
	 *
	 */
	public enum NetSubType {
		GPRS, /* 2G network */
		EDGE, /* 2.5G network */
		HSDPA,
		HSPA,
		HSUPA,
		CDMA,
		EVDO,
		UMTS, /* 3G network */
		Unknow, /* 未知子类型 */
		;
	}

	/**
	 * 网络信号强度
	 * 
	 *
	 */
	public enum NetSignal {
		/**
		 * None to Strong rise in strength; Unknow sits outside that scale, so leave it out of any
		 * ordinal comparison.
		 */
		None, /* none signal */
		Poor, /* poor signal */
		Normal, /* normal signal */
		Strong, /* strong signal */
		Unknow, /* 未知信号强度 */
		;
	}

	/**
	 * 网络稳定性
	 * 
	 *
	 */
	public enum NetDither {
		/**
		 * None to Many rise in jitter; Unknow is not part of that order.
		 */
		None, /* 基本不抖 */
		Some, /* 轻微抖动 */
		Part, /* 明显抖动 */
		Many, /* 极为抖动 */
		Unknow, /* 未知抖动情况 */
		;
	}

	/**
	 * 网络质量
	 * 
	 *
	 */
	public enum NetQuality {
		/**
		 * Runs from worst (Lost) to best (Fine); Unknow is last but is not better than Fine.
		 */
		Lost, /* 丢包 */
		Bad, /* 阻塞 */
		Low, /* 忙碌 */
		Busy3, /* 繁忙U3 */
		Busy2, /* 繁忙U2 */
		Busy1, /* 繁忙U1 */
		Normal, /* 一般可以用 */
		Good, /* 良好 */
		Fine, /* 优秀 */
		Unknow, /* 未知网络质量 */
		;
	}

	public enum NetState {
		Disconnected, /* 网络断开 */
		Unstable, /* 网络不稳定 */
		Stable, /* 网络稳定 */
		Unknow, /* 未知网络状态 */
		;
	}

	// CHECKSTYLE:OFF
	static final NetProtocol defaultProtocol = NetProtocol.Tcp;

	// CHECKSTYLE:ON
	static final int[] timeouts = { 500, 2 * 1000, 5 * 1000, 30 * 1000, 60 * 1000, 2 * 60 * 1000, 5 * 60 * 1000, 10 * 60 * 1000, };
}
