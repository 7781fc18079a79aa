-- 神途经典 主脚本 (resource3)
print("resource3 main")
