-- 神途怀旧 主脚本 (resource4)
print("resource4 main")
