package com.evlenia.niannian.app

/** 知识库文件列表的来源筛选：全部 / 对话上传 / 文件夹同步 / 分享接收。 */
enum class KbSourceFilter { All, Chat, Folder, Share }
