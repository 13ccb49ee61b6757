package com.evlenia.niannian.app.agent

/** 工作台编辑工具：套索 / 画笔 / 擦除 / 折线 / 油漆桶 / 矩形。 */
enum class StudioTool { LASSO, BRUSH, ERASE, POLY, BUCKET, RECT }
