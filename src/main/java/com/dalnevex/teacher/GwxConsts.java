package com.dalnevex.teacher;

/**
 * 应用公共常量。列表基类实现此接口，常量可直接按名使用。
 * 注意：不要在此声明 HTTP_TASK_WHAT_* 常量，列表基类已有同名字段，会造成引用不明确。
 */
public interface GwxConsts {
}
